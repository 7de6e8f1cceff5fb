/*
 * Plain mutable holder for a limit, an entry count and dimensions, which start at 2.
 */
package Upstream.MolCT;

public class MolfileInfo_t
{
    public int limit = 0;
    public int entries = 0;
    public short dimensions = 2;
}
