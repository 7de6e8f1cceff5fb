package Upstream.JUSP;

/** UndoObject saves the transformation parameters at a certain moment. They are used to perform
    an undo operation. A stack is used to store all these objects.
*/

public class UndoObject {
	  public double x_fac;
	  public double y_fac;
	  public double wz_left;
	  public double wz_right;
	  public double wz_bottom;
	  public double wz_top;
	  public double wz_min;
	  public double wz_max;
	  public double wz_miny;
	  public double wz_maxy;
	  
	  
	  /**
	   * Snapshot of SpectraDrawing's zoom scale factors and world bounds. The parameter order must
	   * match the order undo() passes to undoZoom.
	   */
	  UndoObject (double xfac_old, double yfac_old, double wz_left_old, double wz_right_old,
	  	double wz_bottom_old, double wz_top_old, double wz_min_old, double wz_max_old,
	  	double wz_miny_old, double wz_maxy_old) {
	  		x_fac = xfac_old;
	  		y_fac = yfac_old;	  		
	  		
	  		wz_left = wz_left_old;
	  		wz_right = wz_right_old;
	  		wz_bottom = wz_bottom_old;
	  		wz_top = wz_top_old;
	  		
	  		wz_min = wz_min_old;
	  		wz_max = wz_max_old;
	  		wz_miny = wz_miny_old;
	  		wz_maxy = wz_maxy_old;
	  }
}
