/*
 * Exception with a message; the two-argument form appends the line one-based, so index 0 reads "at
 * line: 1".
 */
package Upstream.MolCT;

public class MolfileException extends Exception
{
    int line;

    public MolfileException(String message, int line)
    {
        super(message + " at line: " + (line + 1));
    }

    public MolfileException(String message)
    {
        super(message);
    }

    public MolfileException()
    {
    }
}
