/*
 * Computes, for one bond, two pairs of end points shifted to either side of the bond axis, so the
 * bond can be drawn as offset lines. calc looks for a third atom bonded to one end but not on the
 * bond line, and takes an offset direction that lies in the plane through that atom and is
 * perpendicular to the bond. Without such an atom it takes any perpendicular direction. The
 * direction is scaled to a fixed length, then added to and subtracted from both atom positions to
 * fill the public fields.
 */
package Upstream.JUME.GUI3D;

import Upstream.MolCT.Atom_t;
import Upstream.MolCT.Bond_t;

public class Bond3D
	{
	/**
	 * Integer end points of the bond shifted by +offset (r) and -offset (l) at atom 1 and atom 2;
	 * only calc sets them.
	 */
	public int a1rx, a1ry, a1rz;
	public int a2rx, a2ry, a2rz;
	public int a1lx, a1ly, a1lz;
	public int a2lx, a2ly, a2lz;

	Bond3D(){}

	public void calc(Bond_t _b)
		{
		int o;
		double dv[] = new double[3];
		double l;
		boolean opposite = false; // a1 used as a
		
		// Offset length is 4 for a double bond and 6 for any other bond type.
		if(_b.getType() == Bond_t.DOUBLE_BOND)
			{ l = 4.0; }
		else
			{ l = 6.0; }

		Atom_t a1 = _b.getAtom1();
		Atom_t a2 = _b.getAtom2();
		int a1x = a1.getX();
		int a1y = a1.getY();
		int a1z = a1.getZ();
		int a2x = a2.getX();
		int a2y = a2.getY();
		int a2z = a2.getZ();
		// Prefer a neighbor of atom 1; if there is none, try atom 2 and measure from atom 2
		// instead, so the bond vector av always starts at the atom the neighbor belongs to.
		Atom_t n = getUsableNeighbor(a1, a2);
		if(n == null)
			{
			n = getUsableNeighbor(a2, a1);
			if(n != null)
				{ opposite = true; }
			}
		
		int ax, ay, az, avx, avy, avz;
		if(opposite)
			{
			ax = a2x;
			ay = a2y;
			az = a2z;
			avx = a1x - a2x;
			avy = a1y - a2y;
			avz = a1z - a2z;
			}
		else
			{
			ax = a1x;
			ay = a1y;
			az = a1z;
			avx = a2x - a1x;
			avy = a2y - a1y;
			avz = a2z - a1z;
			}
	
		if(n != null)
			{
			int nx = n.getX();
			int ny = n.getY();
			int nz = n.getZ();
			int nvx = nx - ax;
			int nvy = ny - ay;
			int nvz = nz - az;

			// normal of the plane spanned by the bond and the neighbor
			int svx = avy * nvz - avz * nvy;
			int svy = avz * nvx - avx * nvz;
			int svz = avx * nvy - avy * nvx;

			// o counts the zero components among the bond vector and the normal; the cases below
			// use it to avoid dividing by those zeros.
			o = 0;
			if(avx == 0.0){ o++; }
			if(svx == 0.0){ o++; }
			if(avy == 0.0){ o++; }
			if(svy == 0.0){ o++; }
			if(avz == 0.0){ o++; }
			if(svz == 0.0){ o++; }

			switch(o)
				{
				case 0:
					// vector perpendicular to both the bond and the normal, with x fixed to 1
					dv[0] = 1.0;
					// Solving dv·a = 0 and dv·s = 0 with dv[0] = 1 gives these two expressions.
					dv[1] = ((double) (avx * svz - svx * avz))/(svy * avz - avy * svz);
					dv[2] = (-svx - dv[1] * svy)/svz;
					break;
				case 4:
				case 2:
					// A zero component shared by both vectors means the matching unit axis is
					// perpendicular to both of them.
					if(avx == 0.0 && svx == 0.0)
						{
						dv[0] = 1.0;
						dv[1] = 0.0;
						dv[2] = 0.0;
						}
					else if(avy == 0.0 && svy == 0.0)
						{
						dv[0] = 0.0;
						dv[1] = 1.0;
						dv[2] = 0.0;
						}
					else if(avz == 0.0 && svz == 0.0)
						{
						dv[0] = 0.0;
						dv[1] = 0.0;
						dv[2] = 1.0;
						}
					else
						{
						dv[0] = dv[1] = dv[2] = 1.0;
						}
					break;
				case 3:
					// When one vector lies along an axis, two components are fixed and the third
					// is solved from the dot product with the other vector; e.g. a along x and
					// s=(0,2,4) give dv=(0,1,-0.5).
					if((avy == 0.0 && avz == 0.0)||(svy == 0.0 && svz == 0.0))
						{
						dv[0] = 0.0;
						dv[1] = 1.0;
						if(avy == 0.0 && avz == 0.0)
							{ dv[2] = -((double) svy)/((double) svz); }
						else if (svy == 0.0 && svz == 0.0)
							{ dv[2] = -((double) avy)/((double) avz); }
						else
							{
							dv[0] = dv[1] = dv[2] = 1.0;
							}
						}
					else if ((avx == 0.0 && avz == 0.0)||(svx == 0.0 && svz == 0.0))
						{
						dv[1] = 0.0;
						dv[0] = 1.0;
						if(avx == 0.0 && avz == 0.0)
							{ dv[2] = -((double) svx)/((double) svz); }
						else if (svx == 0.0 && svz == 0.0)
							{ dv[2] = -((double) avx)/((double) avz); }
						else
							{
							 dv[0] = dv[1] = dv[2] = 1.0;
							 }
						}
					else if((avx == 0.0 && avy == 0.0)||(svx == 0.0 && svy == 0.0))
						{
						dv[2] = 0.0;
						dv[0] = 1.0;
						if(avx == 0.0 && avy == 0.0)
							{ dv[1] = -((double) svx)/((double) svy); }
						else if (svx == 0.0 && svy == 0.0)
							{ dv[1] = -((double) avx)/((double) avy); }
						else
							{
							 dv[0] = dv[1] = dv[2] = 1.0;
							 }
						}
					else
						{ dv[0] = dv[1] = dv[2] = 1.0; }
					break;
				default:
					dv[0] = dv[1] = dv[2] = 1.0;
				}
			}
		else if(avx == 0.0)
			{
			dv[0] = 1.0;
			dv[1] = 0.0;
			dv[2] = 0.0;
			}
		else if(avy == 0.0)
			{
			dv[0] = 0.0;
			dv[1] = 1.0;
			dv[2] = 0.0;
			}
		else if(avz == 0.0)
			{
			dv[0] = 0.0;
			dv[1] = 0.0;
			dv[2] = 1.0;
			}
		else
			{
			// Any vector with a zero dot product will do; e.g. av=(1,2,3) gives dv=(1,1,-1), which
			// is scaled for a single bond to about 3.46 per component and truncated to (3,3,-3) by
			// the casts below.
			dv[0] = 1.0;
			dv[1] = 1.0;
			dv[2] = -((double) (avx + avy))/((double) avz);
			}
		scale(dv,l);

		// The casts truncate toward zero, so offsets are whole units and can come out a little
		// shorter than l.
		a1rx = a1x + (int) dv[0];
		a1ry = a1y + (int) dv[1];
	        a1rz = a1z + (int) dv[2];
		a1lx = a1x - (int) dv[0];
		a1ly = a1y - (int) dv[1];
		a1lz = a1z - (int) dv[2];
		a2rx = a2x + (int) dv[0];
		a2ry = a2y + (int) dv[1];
		a2rz = a2z + (int) dv[2];
		a2lx = a2x - (int) dv[0];
		a2ly = a2y - (int) dv[1];
		a2lz = a2z - (int) dv[2];
		}

	/**
	 * Returns the first atom bonded to _a, other than _b, whose direction from _a is not parallel
	 * to the bond; returns null if there is none.
	 */
	private Atom_t getUsableNeighbor(Atom_t _a, Atom_t _b)
		{
		Atom_t n;
		Bond_t bd;
		double s = 0.001;
		int nBonds, i, nax, nay, naz, bax, bay, baz;
		short bUid;
		double fax, fay, faz;

		nBonds = _a.getNumBonds();
		bUid = _b.getUid();
		bax = _b.getX() - _a.getX();
		bay = _b.getY() - _a.getY();
		baz = _b.getZ() - _a.getZ();
		for(i = 0; i < nBonds; i++)
			{
			bd = _a.getBond(i);
			n = bd.getNeighbor(_a);
			if(n.getUid() != bUid)
				{
				nax = n.getX() - _a.getX();
				nay = n.getY() - _a.getY();
				naz = n.getZ() - _a.getZ();
				// Parallel vectors have equal component ratios; e.g. bond (2,4,6) and neighbor
				// (1,2,3) give ratios 2, 2, 2, so that neighbor is skipped.
				fax = ((double) bax)/((double) nax);
				fay = ((double) bay)/((double) nay);
				faz = ((double) baz)/((double) naz);
				if((Math.abs(fax - fay)>s)||(Math.abs(fay - faz)>s))
					{ return n; }
				}
			}
		return null;
		}
	private void scale(double[] dv, double l)
		{
		// Rescales dv in place to length l while keeping its direction.
		double li = Math.sqrt(dv[0]*dv[0]+ dv[1]*dv[1]+ dv[2]*dv[2]);
		double f = l/li;
		dv[0] = dv[0]*f;
		dv[1] = dv[1]*f;
		dv[2] = dv[2]*f;
		}
	}
