/*
 * Records rings of a graph as index arrays in one fixed order, and answers which stored ring holds
 * a given bonded pair. storeCycle cuts each ring out of a search path, and MolCycle rotates it
 * into that order so that equal rings compare equal. removeDuplicates sorts the list by size and
 * then by members. The findBest methods pick their ring from this list order.
 */
package Upstream.MolCT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Collects the ring cycles found in a molecular graph
public class CycleManager
  { 
      /**
       * Stores a ring so that it starts at its smallest index and then steps toward the smaller of
       * that member's two neighbours.
       */
      public class MolCycle {
          public short cycle[];
	  MolCycle () {cycle=null;}
	  MolCycle (int start_index, int cur_pos, short track[]) {
	      short tcycle[]=new short [cur_pos-start_index+1];
	      int min_index=0;
	      for (int i=start_index; i<=cur_pos; ++i) {
		  tcycle[i-start_index]=track[i];
		  if (track[i]<tcycle[min_index]) min_index=i-start_index;
	      }
	      // This array must exist before leftIndex and rightIndex are called, because they read
	      // size(), which reads cycle.length.
	      cycle=new short [cur_pos-start_index+1];
	      // start at the smallest index and walk towards its smaller neighbour
	      boolean left=tcycle[leftIndex (min_index)]<tcycle[rightIndex(min_index)];
	      int index=min_index;
	      for (int i=0; i<cycle.length; ++i) {
		  cycle[i]=tcycle[index];
		  index=left ? leftIndex(index) : rightIndex(index);
              }
	  }
	  public int size() {return (null==cycle) ? 0 : cycle.length;}
	  public final short[] indexArray() {return cycle;}
          public boolean equals (MolCycle m) {
	      if (size()!=m.size()) return false;
	      for (int i=0; i<size(); ++i)
		 if (cycle[i]!=m.cycle[i]) return false;
	      return true;
	  }
	  
	  private int leftIndex (int index) {return index>0 ? index-1 : size()-1;}
	  private int rightIndex (int index) {return index<size()-1 ? index+1 : 0;}
	  
	  /**
	   * Returns the member one step past i2, on the side where i2 sits next to i1, or -1 if they
	   * are not adjacent.
	   */
	  public int getConnectedNeighbor (int i1, int i2) {
	      for (int i=0; i<size(); ++i) {
		  if (cycle[i]==i1) {
		      int left_i=leftIndex(i);
		      if (cycle[left_i]==i2) 
			  return cycle[leftIndex(left_i)];
		      int right_i=rightIndex(i);
		      if (cycle[right_i]==i2)
			  return cycle[rightIndex(right_i)];
		  }
	      }
	      return -1;
	  }
	  public boolean connectedMembers (int i1, int i2) {
	      for (int i=0; i<size(); ++i) {
		  if (cycle[i]==i1) {
		      if (cycle[i>0 ? i-1 : size()-1]==i2) return true;
		      if (cycle[i<size()-1 ? i+1 : 0]==i2) return true;
		  }
	      }
	      return false;
	  }
          public String toString () {
	      StringBuffer buf=new StringBuffer();
	      buf.append ("Cycle: size=").append(cycle.length).append(" [");
	      for (int i=0; i<cycle.length; ++i)
		  buf.append (" ").append(cycle[i]+1);
              buf.append("]");
	      return buf.toString();
          }
	}
      /**
       * Keeps insertion order until removeDuplicates sorts it.
       */
      List cycles=new ArrayList();
      int ignored=0;
      boolean check_for_duplicates=true;
      
      public int numCycles() { return cycles.size(); }
      public int ignoredCycles() { return ignored; }
      /**
       * The ring runs from the first place in track that holds nindex up to cur_pos, inclusive.
       */
      public void storeCycle (int nindex, int cur_pos, short track[]) {
	  int ti=-1; for (int i=0; i<cur_pos; ++i) if (track[i]==nindex) {ti=i; break;}
	  MolCycle new_cycle=new MolCycle(ti, cur_pos, track);
	  if (numCycles()>5000) throw new RuntimeException ("Too many rings");
	  if (check_for_duplicates) for (int i=0; i<numCycles(); ++i) if (new_cycle.equals((MolCycle)cycles.get(i))) return; /* duplicate cycle */
	  // Once more than 100 rings are stored, any ring of more than 20 members is only counted.
	  if (new_cycle.size()>20 && numCycles()>100) ++ignored;
          else cycles.add(new_cycle);
      }
      public void removeDuplicates() {
	  // order by size, then by member indices
	  Comparator c=new Comparator() {
	      public int compare (Object o1, Object o2) {
		  MolCycle m1=(MolCycle)o1;
		  MolCycle m2=(MolCycle)o2;
		  int rv=m1.size()-m2.size();
		  if (rv!=0) return rv;
		  for (int i=0; i<m1.size(); ++i) {
		      rv=m1.cycle[i]-m2.cycle[i];
		      if (rv!=0) return rv;
		  }
		  return 0;
	      }
	  };
	  Collections.sort (cycles, c);
	  // With the check on, storeCycle already refused duplicates, so sorting is all that is needed
	  // here.
	  if (check_for_duplicates) return;
	  List new_cycles=new ArrayList(cycles.size());
	  // This starts empty with size 0, so the first stored ring is always kept.
	  MolCycle prev_cycle=new MolCycle();
	  for (int i=0; i<cycles.size(); ++i) {
	      MolCycle cycle=(MolCycle)cycles.get(i);
	      if (cycle.equals(prev_cycle)) continue;
	      new_cycles.add(cycle);
	      prev_cycle=cycle;
	  }
	  cycles=new_cycles;
      }
      /**
       * Scans in list order and keeps the latest matching ring until it meets one with 7 or more
       * members. On a sorted list with matching sizes 5, 6 and 8, it returns the 6-ring. With
       * sizes 8 and 9, it returns the 8-ring.
       */
      public short[] findBestRing (int i1, int i2) {
	  MolCycle best_ring=null;
	  for (int i=0; i<numCycles(); ++i) {
	      MolCycle mc=(MolCycle)cycles.get(i);
	      if (!mc.connectedMembers(i1, i2)) continue;
	      if (best_ring==null) best_ring=mc;
	      if (mc.size()>=7) break;
	      best_ring=mc;
	  }
	  return best_ring==null ? null : best_ring.indexArray();
      }
      /**
       * Uses the same selection rule as findBestRing, but returns the member beyond i2 in the
       * chosen ring.
       */
      public int findBestRingNeighbor (int i1, int i2) {
	  int best_neighbor=-1;
	  for (int i=0; i<numCycles(); ++i) {
	      MolCycle mc=(MolCycle)cycles.get(i);
	      int i3=mc.getConnectedNeighbor(i1, i2);
	      if (i3<0) continue;
	      if (best_neighbor==-1) best_neighbor=i3;
	      if (mc.size()>=7) break;
	      best_neighbor=i3;
	  }
	  return best_neighbor;
      }
      public String toString () {
	  StringBuffer buf=new StringBuffer();
	  buf.append (new StringBuffer ("CycleManager: numCycles=").append(cycles.size()).append("\n").toString());
	  for (int i=0; i<cycles.size(); ++i) {
              buf.append ("\t").append(cycles.get(i).toString()).append("\n");
	  }
	  return buf.toString();
      }
  }
