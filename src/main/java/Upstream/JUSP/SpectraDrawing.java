/*
 * Draws a loaded spectrum on a Swing panel: axes, tick marks, unit and title labels, an optional
 * grid, a cursor marker and an optional running-sum integral. onLoad sets a world window
 * (wz_left/right/top/bottom) from the data range. updateDimensions turns that window into pixel
 * offsets, pixels-per-unit factors (x_fac, y_fac) and sorted bounds, and paint calls it on every
 * repaint. The four convert methods then map between world and pixel coordinates using those
 * fields and the ±1 directions x_dir and y_dir. Zooming, unit switching and axis mirroring only
 * change this shared state and repaint; convertPPMToHz also rewrites the data's xData in place, so
 * every later lookup works in the new unit.
 */
package Upstream.JUSP;

import Upstream.JUME.DataHandle;
import Upstream.JUSP.Jcamp.SpectraData_t;
import Upstream.Utilities.GUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JPanel;

public class SpectraDrawing extends JPanel {

  static  final  Color 		DEFAULT_COLOR     = Color.black;
  static  final  Color 		GRID_COLOR        = new Color(0xcccccc);
  static  final  Color 		CURSOR_COLOR      = new Color(0xcc0000);
  static  final  Color 		BACKGROUND_COLOR  = new Color(0x77AAAA);
  static  final  Color 		INTEGRAL_COLOR    = Color.red;
  static  final  Font  		PLAIN_FONT        = new Font("SansSerif", Font.PLAIN, 10);
  /**
   * Margins in pixels around the plot area; the world window is mapped onto the rectangle inside
   * them.
   */
  static  final  int		TOP_BORDER    = 30;
  static  final  int 		BOTTOM_BORDER = 40;
  static  final  int		LEFT_BORDER   = 40;
  static  final  int		RIGHT_BORDER  = 40;
  static  final  double 	SMALL_DOUBLE  = 1.0E-11;


  //BOOLEAN VARIABLES
  private boolean x_reversed, y_reversed, zoomed, ppm;
  /**
   * paint draws the spectrum only once onLoad has set this.
   */
  public  boolean spec_loaded = false;
  public  boolean pinpt_cursor = false;
  public  boolean grid = false;

  //INTEGER VARIABLES
  private int img_width, img_height;
  /**
   * Plot-area size in pixels (panel size minus both margins), recomputed by updateDimensions on
   * every paint.
   */
  private int w_width, w_height;
  /**
   * Pixel positions where wz_left and wz_bottom land; they move to the opposite plot edge when the
   * matching axis is mirrored.
   */
  private int x_offset, y_offset;
  /**
   * Signs (+1 or -1) applied in all four coordinate conversions; flipping one mirrors that axis.
   */
  private int x_dir = 1, y_dir = 1;
  /**
   * Number of data points drawn by the last drawCurve; findMaxIndex uses it to size its search
   * neighbourhood, so its result depends on the last paint.
   */
  private int n_pix;

  private boolean show_integral = false;

  //OTHER VARIABLES
  public String type = "";
   /**
    * Every method casts the held object to SpectraData_t, so the handle must hold spectrum data
    * before onLoad or any paint with spec_loaded set.
    */
   private DataHandle handle;
   /**
    * Offscreen buffer, reused until the panel size changes.
    */
   private Image img_offscr = null;
   private Rectangle zoombox;

  /**
   * Fraction digits picked by drawXMarks and drawYMarks for their tick labels.
   */
  public int x_format = 0, y_format = 0;

  /**
   * World coordinates at the plot edges; wz_left maps to x_offset and wz_bottom to y_offset.
   */
  public double wz_left, wz_right, wz_top, wz_bottom;
  /**
   * The same window sorted low to high, for the visibility tests while drawing.
   */
  public double wz_min, wz_max, wz_miny, wz_maxy;
  /**
   * Pixels per world unit on each axis.
   */
  public double x_fac = 1, y_fac = 1;

  /**
   * Cursor position in world coordinates, kept in the same unit as xData.
   */
  public double cursor_x = 0, cursor_y = 0;

  public String x_units, y_units;

  ///////////////////////
  // Callback
  ///////////////////////
  public void onLoad()
    {
    SpectraData_t data = (SpectraData_t) handle.getObject();
    Dimension sz = getSize();
    // Resets every view flag, so a reload discards zoom, mirroring and the cursor.
    spec_loaded = true;
    zoomed = false;
    x_reversed=y_reversed =false;
    pinpt_cursor = false;
    ppm = (!data.hz);
    x_units = data.x_units;y_units = data.y_units;
    // Mass spectra run with x rising to the right; all other types run right to left. For example,
    // with xMin 0 and xMax 10 a non-mass spectrum gets wz_left 10, wz_right 0 and x_dir -1.
    if(data.spectraType.startsWith("MASS"))
    {
      x_dir = 1;
      wz_left = data.xMin;
      wz_right = data.xMax;
    }
    else
    {
      x_dir = -1;
      wz_left = data.xMax;
      wz_right = data.xMin;
    }
    y_dir = 1;
    wz_top = data.yMax;
    wz_bottom = data.yMin;
    // ppm is false here, so convertPPMToHz takes its Hz-to-PPM branch: an NMR file stored in Hz is
    // shown in PPM after loading.
    if(data.spectraType.startsWith("NMR") && data.hz)
      convertPPMToHz();
    // Must come after the window is set, because the scale factors are derived from it.
    updateDimensions(sz);
    }

////
    public void setZoombox(int zx1, int zy1, int zx2, int zy2) {
        // Normalises the two drag corners, so a box dragged in any direction gives the same
        // rectangle.
        zoombox = new Rectangle(Math.min(zx1, zx2),
                                Math.min(zy1, zy2),
                                Math.abs(zx1-zx2),
                                Math.abs(zy1-zy2));
        zoomed = true;
        calcZoomFactor();
    }
    
    public void calcZoomFactor() {
        if (zoomed) {
            // Held in a temporary because convertPixelxToWorld reads wz_left, and the right edge
            // must still be converted against the old left edge.
            double wz_left_new = convertPixelxToWorld(zoombox.x);
            wz_right = convertPixelxToWorld(zoombox.x+zoombox.width);
           
            // Resets the vertical window to the full data range first, so wz_top is measured from
            // data.yMin. The bottom therefore stays at the data minimum and only the top follows
            // the box's upper edge.
            wz_top =((SpectraData_t) handle.getObject()).yMax;
            wz_bottom = ((SpectraData_t) handle.getObject()).yMin;
            convertPixelyToWorld(zoombox.y+zoombox.height);
            wz_top = convertPixelyToWorld(zoombox.y);
            wz_left = wz_left_new;

            // Pixels-per-unit for the new window, so that the box's width fills the plot width.
            x_fac = w_width/Math.abs(wz_left-wz_right);
            y_fac = w_height/Math.abs(wz_top-wz_bottom);
            wz_min = Math.min(wz_left, wz_right);
            wz_max = Math.max(wz_left, wz_right);
            wz_miny = Math.min(wz_top, wz_bottom);
            wz_maxy = Math.max(wz_top, wz_bottom);
        }
    }

     public Rectangle getZoombox() {return this.zoombox;}

    public void undoZoom(double xfac_old, double yfac_old,
                         double wz_left_old, double wz_right_old,
                         double wz_bottom_old, double wz_top_old,
                         double wz_min_old, double wz_max_old,
                         double wz_miny_old, double wz_maxy_old) {
        // Restores values the caller saved before zooming. paint recomputes the factors and sorted
        // bounds from the window through updateDimensions anyway.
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
        repaint();
    }

    public void zoomReset() {
      SpectraData_t data = (SpectraData_t) handle.getObject();
      // onLoad takes xData to be in the file's own unit (and converts it to PPM when that is Hz),
      // so a switched axis is brought back first.
      if(ppm == data.hz)
        convertPPMToHz();
      // Rebuilds the window from data.xMin/xMax and the unit flags, which drops any zoom or
      // mirroring.
      onLoad();
      repaint();
    }

    public void grid() {
      grid = !grid;
      repaint();
    }

    public void toggleIntegral() {
      show_integral = !show_integral;
      repaint();
    }

////
  public void setCursor(int x, int y){
    SpectraData_t data = (SpectraData_t) handle.getObject();
    Dimension sz = getSize();
    // Clicks in the margins are ignored.
    if (x > LEFT_BORDER && x < (sz.width - RIGHT_BORDER) &&
        y > TOP_BORDER && y < (sz.height - BOTTOM_BORDER)){
      //***FIND CLOSEST DATA POINT TO CURSOR CLICK***
      cursor_x = convertPixelxToWorld(x);
      // Two-step snap: first the nearest data point in x, then the extreme y value near it (see
      // findMaxIndex).
      int ind = findIndex(cursor_x);
      cursor_x = data.xData[ind];
      cursor_y = data.yData[ind];
      // The marker lands on a local peak rather than the exact clicked point.
      int ind_max = findMaxIndex(cursor_x);
      cursor_x = data.xData[ind_max];
      cursor_y = data.yData[ind_max];
      pinpt_cursor = true;
      repaint();
    }//end if
  }

  /**
   * Narrows [ind_min, ind_max] by 15 halvings, following whether xData rises or falls, then scans
   * what is left for the point closest to wx. Needs at least two points, and prints trace lines to
   * standard output.
   */
  public int findIndex(double wx) {
    SpectraData_t data = (SpectraData_t) handle.getObject();
    int ind_min = 0;
    int ind_max = data.xData.length - 1;
    System.out.print("wx=" + wx + ",  ");
    System.out.print("Start: ind_max: " + ind_max + ", ind_min: " + ind_min);
    System.out.println(", xData[Max]: " + data.xData[ind_max] + ", xData[Min]: " + data.xData[ind_min]);
    if (data.xData[0] > data.xData[1]) {
      for (int i = 0; i < 15; i++) {     //***SEARCH INTERVAL***
        // Integer halving of the interval. Example with ascending xData 0..9 and wx 3.2: [0,9]
        // becomes [0,5], then [2,5], [2,4], [3,4], and then stays at [3,4].
        if (wx >= data.xData[Math.round(ind_max - (ind_max - ind_min) / 2)])
          ind_max = ind_max - Math.round((ind_max - ind_min) / 2);
        else
          ind_min = ind_min + Math.round((ind_max - ind_min) / 2);
      }//end for
    }
    else {
       for (int i = 0; i < 15; i++) {
         if (wx < data.xData[Math.round(ind_max - (ind_max - ind_min) / 2)])
           ind_max = ind_max - Math.round((ind_max - ind_min) / 2);
        else
          ind_min = ind_min + Math.round((ind_max - ind_min) / 2);
      }//end for
    }
    // A point replaces ind_min only if it lies within 1000 units of wx; otherwise ind_min is
    // returned.
    double old_diff = 1000;
    int inc = 1;
    int act_ind = ind_min;
    int index =  ind_min;
    // Scans every index between the two bounds, stepping backwards when ind_min ends above
    // ind_max. In the example above this checks 3 and 4 and returns 3.
    int n = Math.abs(ind_min - ind_max);
    if (ind_min > ind_max) inc = -1;
    for (int i = 0; i <= n; i++) {
      double diff = (Math.abs(data.xData[act_ind] - wx));
      if ( diff< old_diff ){
        index = act_ind;
        old_diff = diff;
      }//end if
      act_ind += inc;
    }//end for
    return index;
  }//end findIndex()



/**
 * Runs the same 15-step narrowing as findIndex, then searches k points on each side of ind_max
 * (not of the nearest point) for the most extreme y.
 */
public int findMaxIndex(double wx) {
 SpectraData_t data = (SpectraData_t) handle.getObject();
  int ind_min = 0;
  int ind_max = data.xData.length - 1;
  if (data.xData[0] > data.xData[1])
  {
    for (int i = 0; i < 15; i++)
    {     //***SEARCH INTERVAL***
      if (wx >= data.xData[Math.round(ind_max - (ind_max - ind_min) / 2)])
        ind_max = ind_max - Math.round((ind_max - ind_min) / 2);
      else
        ind_min = ind_min + Math.round((ind_max - ind_min) / 2);
    }//end for
  }
  else
  {
     for (int i = 0; i < 15; i++)
     {
       if (wx < data.xData[Math.round(ind_max - (ind_max - ind_min) / 2)])
         ind_max = ind_max - Math.round((ind_max - ind_min) / 2);
      else
        ind_min = ind_min + Math.round((ind_max - ind_min) / 2);
    }//end for
  }
  int k=0;
  int iMax_tmp=ind_max;
  // The neighbourhood grows with the number of points drawn, so zoomed-out plots snap across a
  // wider range. For example, n_pix 300 gives k = 5, so 11 indices are checked.
  if (n_pix<51) k=0;
  else if (n_pix<100) k=1;
  else if (n_pix<200) k=2;
  else if (n_pix<500) k=5;
  else if (n_pix<1000) k=10;
  else if (n_pix<5000) k=20;
  else k=50;
  for (int j=-k;j<k+1;j++)
  {
    // The bounds check keeps the window inside xData at either end.
    if (ind_max+j >= 0 && ind_max+j < data.xData.length)
        if ( (y_units.startsWith("TRANS") && !y_reversed) || //normal spec
             (y_units.startsWith("ABS") && y_reversed)) { // reversed spec
            // For transmittance shown normally, or absorbance shown mirrored, a peak is a minimum,
            // so the smallest y wins; otherwise the largest y wins.
            if (data.yData[ind_max+j] < data.yData[iMax_tmp]) iMax_tmp=ind_max+j;
        }
        else {
            if (data.yData[ind_max+j] > data.yData[iMax_tmp]) iMax_tmp=ind_max+j;
        }
  }

  return iMax_tmp;
}//end findMaxIndex()


 public void paintCursor(Graphics g){
    int px, py;
    px = convertWorldxToPixel(cursor_x);
    py = convertWorldyToPixel(cursor_y);
    g.setColor(CURSOR_COLOR);
    // Draws a 5-line triangle with its tip at the point. For transmittance it opens downward
    // (pixel y grows down), otherwise upward, so it points at the peak either way.
    if (y_units.startsWith("TRANS")) {
      for (int i = 0; i < 5; i++)
        g.drawLine(px - i, py + i, px + i, py + i);
    }
    else {
       for (int j = 0; j < 5; j++)
         g.drawLine(px - j, py - j, px + j, py - j);
    }
  }//end paintCursor()



////
  public double convertPixelxToWorld(int px){
    double wx, wx_tmp;
    // The inverse of convertWorldxToPixel. With a 600-pixel-wide panel (w_width 520) and a window
    // of 10 to 0: x_fac is 52, x_dir -1, x_offset 40, and pixel 300 gives (300-40)*-1/52 + 10 = 5.
    wx_tmp = x_dir * (px - x_offset)/x_fac;
    wx = wx_tmp + wz_left;
    return wx;
  }

  public double convertPixelyToWorld(int py){
    double wy, wy_tmp;
    wy_tmp = y_dir * (y_offset - py)/y_fac;
    wy = wy_tmp + wz_bottom;
    return wy;
  }

  public int convertWorldxToPixel(double wx){
    int px;
    double px_tmp;
    // px = x_offset + x_dir*(wx-wz_left)*x_fac; in the example above, wx 5 gives 40 + 260 = 300.
    // The int cast truncates toward zero.
    px_tmp = x_dir * (wx - wz_left) * x_fac;
    px = x_offset + (int)px_tmp;
    return Math.round(px);
  }
////
  public int convertWorldyToPixel(double wy){
    int py;
    double py_tmp;
    py_tmp = y_dir * (wy - wz_bottom) * y_fac;
    // Subtracted because pixel y grows downward while y_offset sits on the bottom edge, so larger
    // values are drawn higher.
    py = y_offset - (int)py_tmp;
    return Math.round(py);
  }


  /**
   * Switches the x axis between PPM and Hz using Hz = ppm*frequency + referencePoint. For example,
   * with frequency 400 and reference 0, 2 ppm becomes 800 Hz. It also clears any x mirroring.
   */
  public void convertPPMToHz(){
    SpectraData_t data = (SpectraData_t) handle.getObject();
    x_dir = -1;
    x_reversed = false;
    x_offset = LEFT_BORDER;
    
    System.out.println("frequency=" + data.frequency);
    
    if(ppm)
    {
      // Every branch tests the old ppm value, so the flag is flipped only at the end.
      wz_left = wz_left*data.frequency  + data.referencePoint;
      wz_right = wz_right*data.frequency + data.referencePoint;
    }
    else
    {
      wz_left = (wz_left-data.referencePoint)/data.frequency;
      wz_right =  (wz_right-data.referencePoint)/data.frequency;
    }
    
    // These factors are recomputed by updateDimensions on the next paint; data.xMin/xMax keep the
    // file's own unit.
    x_fac = w_width / Math.abs(wz_left-wz_right);
    y_fac = w_height / Math.abs(wz_top-wz_bottom);
    wz_min = Math.min(wz_left, wz_right);
    wz_max = Math.max(wz_left, wz_right);

    if(ppm)
    {
      // Rewrites the shared data array in place, so findIndex, drawCurve and drawXMarks all see
      // the new unit afterwards.
      for(int i=0; i < data.xData.length; i++)
        data.xData[i] = data.xData[i] * data.frequency + data.referencePoint;
      cursor_x = cursor_x * data.frequency + data.referencePoint;
      x_units = "HZ";
    }
    else
    {
      for(int i=0; i < data.xData.length; i++)
        data.xData[i] = (data.xData[i]-data.referencePoint)/data.frequency;
      cursor_x = (cursor_x-data.referencePoint)/data.frequency;
      x_units = "PPM";
    }
    ppm = !ppm;
    repaint();
}


  public void convertABSToTRA(){
    // Mirrors the plot vertically: updateDimensions moves y_offset to the top edge while y_dir
    // flips sign. yData itself is not changed.
    y_dir *= -1;
    y_reversed = !y_reversed;
    // Any unit other than exactly "TRANSMITTANCE" becomes "TRANSMITTANCE".
    if (y_units.equals("TRANSMITTANCE") )
      y_units =  "ABSORBANCE";
    else
    y_units = "TRANSMITTANCE";
    repaint();
  }//end convertABSToTRA


  public void convertXAxis(){
    // Together with updateDimensions moving x_offset to the right edge, this mirrors the x axis on
    // the next paint.
    x_dir *= -1;
    x_reversed = !x_reversed;
    repaint();
  }//end convertXAxis

 ///////////////////////////////////
  private void drawCurve(Graphics g) {
    SpectraData_t data = (SpectraData_t) handle.getObject();
    // Reset on every paint; it counts the points or sticks that fall inside the x window.
    n_pix = 0;
    drawXMarks(g);
    drawYMarks(g);
    drawAxis(g);
    drawLabels(g);
    if (data.dataClass.equals("Curve")){
		// Sized for every point; only the first n_pix entries are filled and drawn.
		int[] px = new int[data.xData.length];
		int[] py = new int[data.yData.length];
		// Points outside the x window are skipped. y values are not clipped.
		for (int i = 0; i < data.xData.length-1; i++) {
		  if(data.xData[i] >= wz_min && data.xData[i] <= wz_max) {
			px[n_pix] = convertWorldxToPixel(data.xData[i]);
			py[n_pix] = convertWorldyToPixel(data.yData[i]);
			n_pix++;
		  }//end if
		}//end for
		g.drawPolyline(px, py, n_pix);
    }//end if
  if (data.dataClass.equals("PeakTable")) {
      for (int i = 0; i < data.xData.length; i++) {
        if(data.xData[i] >= wz_min && data.xData[i] <= wz_max) {
          // line from the baseline up to the peak; pixel origin is the top left corner, y grows downward
          g.drawLine(convertWorldxToPixel(data.xData[i]), convertWorldyToPixel(data.yMin),
            convertWorldxToPixel(data.xData[i]), convertWorldyToPixel(data.yData[i]));
          n_pix++;
          }//end if
    }//end for
	}//end if
  // Drawn last so the marker sits on top of the curve.
  if (pinpt_cursor) paintCursor(g);
  }//end drawCurve()

  private void drawIntegral(Graphics g) {
	  SpectraData_t data = (SpectraData_t) handle.getObject();
	// Cumulative sum of yData by index, starting at 0; x spacing is not used.
	double[] integral_y = new double[data.yData.length];
	integral_y[0] = 0;
	for(int i=1;i<data.yData.length;i++){
		integral_y[i] = integral_y[i-1] + data.yData[i];
	}
	int[] ipx = new int[data.xData.length];
	int[] ipy = new int[data.yData.length];
	int npt = 0;
	int ipy_min = Integer.MAX_VALUE;
	int ipy_max = Integer.MIN_VALUE;
	for (int i = 0; i < data.xData.length-1; i++) {
		if(data.xData[i] >= wz_min && data.xData[i] <= wz_max) {
			ipx[npt] = convertWorldxToPixel(data.xData[i]);
			ipy[npt] = convertWorldyToPixel(integral_y[i]);
			if(ipy[npt] < ipy_min) ipy_min = ipy[npt];
			if(ipy[npt] > ipy_max) ipy_max = ipy[npt];
			npt++;
		}//end if
    }//end for
        // Rescales the mapped points so their pixel span fills the plot height. For example, with
        // h 400 and pixels 100..300, scale_fac is 2 and offset 570, so 300 maps to 430 (bottom
        // edge) and 100 maps to 30 (TOP_BORDER).
        int h = getSize().height - BOTTOM_BORDER - TOP_BORDER;
        double scale_fac = (double)h/(ipy_max-ipy_min);
        int offset = (int)Math.round(ipy_max*scale_fac)-TOP_BORDER;
        for(int i=0;i<npt;i++){
           ipy[i] = (int)Math.round(ipy[i]*scale_fac)+h-offset;
        }
        g.setColor(INTEGRAL_COLOR);
        g.drawPolyline(ipx, ipy, npt);
  }

/////////////////////////
  public void drawLabels(Graphics g) {
  SpectraData_t data = (SpectraData_t) handle.getObject();
  Dimension sz = getSize();
   g.setFont(PLAIN_FONT);
   FontMetrics plain_fm = g.getFontMetrics(PLAIN_FONT);
   // Trailing spaces pad the y unit, and its measured width places the bold title after it on the
   // same line.
   String unit_str = "[" + y_units + "]" + "     ";
   int width = plain_fm.stringWidth(unit_str);
   g.drawString("[" + x_units + "]", (sz.width - RIGHT_BORDER)+5, (sz.height - BOTTOM_BORDER)+7);
   g.drawString(unit_str, LEFT_BORDER-35, TOP_BORDER-10);
   g.setFont(GUI.BOLD_FONT);
   g.drawString((data.spectraType) + "     "+(data.title), LEFT_BORDER-35+width, TOP_BORDER-10);
  }

//////////////////////
  /*x_fac and y_fac are pix/(unit)
   top   = TOP_BORDER
   left  = LEFT_BORDER
  */
  public void drawAxis(Graphics g) {
    Dimension sz = getSize();
     // Decided by the public type field, while drawXMarks uses data.spectraType for the matching
     // 5-pixel offset.
     if(type.startsWith("MASS")) {
        g.drawLine(LEFT_BORDER ,
                 sz.height - BOTTOM_BORDER,
                 sz.width - RIGHT_BORDER,
                 sz.height - BOTTOM_BORDER);
        g.drawLine(LEFT_BORDER ,
                 sz.height - BOTTOM_BORDER,
                 LEFT_BORDER ,
                 TOP_BORDER );
     }
     else {
        g.drawLine(LEFT_BORDER ,
                 sz.height - BOTTOM_BORDER + 5,
                 sz.width - RIGHT_BORDER,
                 sz.height - BOTTOM_BORDER + 5);
        g.drawLine(LEFT_BORDER ,
                 sz.height - BOTTOM_BORDER + 5,
                 LEFT_BORDER ,
                 TOP_BORDER );
     }
  }//end drawAxis

  //////////////////////
    public void drawXMarks(Graphics g) {
        SpectraData_t data = (SpectraData_t) handle.getObject();
        Dimension sz = getSize();
        DecimalFormat nf = (DecimalFormat)NumberFormat.getInstance(Locale.ENGLISH);
        nf.applyPattern("#0; -#0");
        FontMetrics mark_fm = g.getFontMetrics(PLAIN_FONT);
        g.setFont(PLAIN_FONT);
        x_format = 0;
        // Within this method x_units is the numeric tick step and hides the String field of the
        // same name.
        double x_units = 1;
        double scale_fac = 0.1;
        // Number of "0000.00" labels that fit across the plot, by integer division, and at least
        // one, so a plot narrower than a label still gets a finite step.
        double k = Math.max(1, w_width/mark_fm.stringWidth("0000.00"));
        // World units per label slot, normalised below into [1,10) while scale_fac tracks the
        // factor and x_format the decimals needed.
        double x_marks = (wz_max - wz_min)/k;
        while( x_marks > 10){
            x_marks *= 0.1;
            scale_fac *= 0.1;
            x_format = 0;
        }
        // An x range of 0 (a vertical zoom, a one-point spectrum) gives x_marks 0 and no scaling.
        while( x_marks < 1 && x_marks > 0){
            x_marks *= 10;
            scale_fac *= 10;
            x_format += 1;
        }

        // The step becomes 0.2, 0.5 or 1 of the normalised unit. For example, if a label is 35
        // pixels wide, a width of 520 and a range of 10 give k = 14 and 0.714. That is scaled to
        // 7.14 with scale_fac 1 and one decimal, so the step is 1.
        if(x_marks < 2) x_units = 1 * 0.2/scale_fac + SMALL_DOUBLE;
        else
            if(x_marks < 5) x_units =  1 * 0.5/scale_fac + SMALL_DOUBLE;
            else
                if(x_marks < 10) x_units =  1 * 1/scale_fac + SMALL_DOUBLE;

        nf.setMaximumFractionDigits(x_format);
        nf.setMinimumFractionDigits(x_format);

        // magnitude spectra have their x axis drawn without the 5 pixel offset
        int bottom_border = 5;
        if(data.spectraType.startsWith("MASS"))
          bottom_border = 0;

        // Visits multiples of the step from -10 steps upward; only those inside [wz_min, wz_max]
        // get a long mark and a label.
        for(int i = -10; i*x_units <= wz_max; i++) {
            if(wz_min <= i*x_units){
              //**draw big mark & number**
              if(grid){
                g.setColor(GRID_COLOR);
                g.drawLine(convertWorldxToPixel(i*x_units),
                          (sz.height - BOTTOM_BORDER + bottom_border),
                           convertWorldxToPixel(i*x_units),TOP_BORDER);
              }//end if
                    g.setColor(DEFAULT_COLOR);
                    g.drawLine(convertWorldxToPixel(i*x_units), (sz.height - BOTTOM_BORDER + bottom_border) ,
                        convertWorldxToPixel(i*x_units), (sz.height - BOTTOM_BORDER + 5 + bottom_border) );
                    g.drawString(String.valueOf(nf.format(i*x_units)),
                                            convertWorldxToPixel(i*x_units)-6, (sz.height - BOTTOM_BORDER + 19 + bottom_border) );
                }//end if
                else{
                    g.setColor(DEFAULT_COLOR);
                }//end el
                } //end for
            // Minor marks at a fifth of the step, from -50 upward.
            for(int j = -50; j*x_units/5 <= wz_max; j++ ){
                if(wz_min <= j*x_units/5){
                    //**draw small mark**
                    g.drawLine(convertWorldxToPixel(j*x_units/5), (sz.height - BOTTOM_BORDER + bottom_border) ,
                                convertWorldxToPixel(j*x_units/5), (sz.height - BOTTOM_BORDER + 3 + bottom_border));
                }//end if
            } //end for
    	}//end drawXMarks

  public void drawYMarks(Graphics g) {
    SpectraData_t data = (SpectraData_t) handle.getObject();
    Dimension sz = getSize();
    double y_marks = 20, y_units;
    // Percentage of data.yMax reached by the window top: 100 when not zoomed.
    double pc = 100 *(wz_top)/(data.yMax);
    // The tick count grows with panel height: 2, 5, 10, or 20 from 500 pixels up.
    if(sz.height < 150) y_marks = 2;
    else if (sz.height < 250) y_marks = 5;
    else if (sz.height < 500) y_marks = 10;
      y_units = pc/y_marks;
    int i;
    // World step per tick. Unzoomed at height 300 this gives 10 ticks of 10%, each
    // 0.1*(yMax-yMin).
    double yInc = (y_units/100) * (data.yMax - data.yMin);
    DecimalFormat nf = (DecimalFormat)NumberFormat.getInstance(Locale.ENGLISH);
    nf.applyPattern("#0; -#0");
    g.setFont(PLAIN_FONT);

    y_format = 0;

    if(y_units < 1.0)
      y_format = 2;
    else if(y_units < 5.0)
      y_format = 1;

    nf.setMaximumFractionDigits(y_format);
    nf.setMinimumFractionDigits(y_format);

    for(i = 0; i <= y_marks; i++)
        if((data.yMin + i*yInc <= wz_maxy) &&
           (data.yMin + i*yInc >= wz_miny)){
            if(grid){
              g.setColor(GRID_COLOR);
              g.drawLine(LEFT_BORDER , convertWorldyToPixel(data.yMin + i*yInc),
                        (sz.width - RIGHT_BORDER), convertWorldyToPixel(data.yMin + i*yInc) );
            }//end if
                        g.setColor(DEFAULT_COLOR);
                        g.drawLine(LEFT_BORDER, convertWorldyToPixel(data.yMin + i*yInc),
                        LEFT_BORDER -5, convertWorldyToPixel(data.yMin + i*yInc) );
                        // Labels show a percentage (i*y_units), not the raw y value.
                        g.drawString(String.valueOf(nf.format(i*y_units)),
                        10, convertWorldyToPixel(data.yMin + i*yInc)+3 );
        }//end if
  }//end drawYMarks

 //////////////////////////////
  public SpectraDrawing( DataHandle handle){
    this.handle = handle;
    setBackground(BACKGROUND_COLOR);
  }//end constructor
 //////////////////////////////


  ///////////////////////////////
  // Dimension event
  ///////////////////////////////
  public void updateDimensions (Dimension sz){
    // A mirrored axis starts at the opposite edge; the flipped sign of x_dir or y_dir makes the
    // mapping run back across the plot.
    if(x_reversed)
      x_offset = (sz.width - RIGHT_BORDER);
    else
      x_offset = LEFT_BORDER;
    if(y_reversed)
      y_offset = TOP_BORDER;
    else
      y_offset = (sz.height - BOTTOM_BORDER);
    w_width = (sz.width - RIGHT_BORDER) - LEFT_BORDER;
    w_height = (sz.height - TOP_BORDER) - BOTTOM_BORDER;

    // Calculate the scaling factor.
    x_fac = w_width/Math.abs(wz_left-wz_right);
    y_fac = w_height/Math.abs(wz_top-wz_bottom);
    wz_min = Math.min(wz_left, wz_right);
    wz_max = Math.max(wz_left, wz_right);
    wz_miny = Math.min(wz_top, wz_bottom);
    wz_maxy = Math.max(wz_top, wz_bottom);
  }

  ///////////////////////////////
  // Graphics calls
  ///////////////////////////////
  public void update (Graphics g){
    // paint covers the whole panel with the offscreen image.
    paint(g);
  }


  ///////////////////////////////
  public void paint(Graphics g){
    Dimension sz = getSize();
    if (sz.width == 0 || sz.height == 0) // component may not be laid out yet
      return;
    // The assignments inside the call record the new size, so the buffer is rebuilt only on a
    // resize.
    if (img_offscr== null || img_width != sz.width || img_height != sz.height){
      img_offscr = createImage(img_width=sz.width,img_height=sz.height);
    }//end if
    Graphics offscreen_g = img_offscr.getGraphics();

    // erase screen (fill with background color)
    offscreen_g.setColor(BACKGROUND_COLOR);
    offscreen_g.fillRect(0,0,sz.width,sz.height);

    // Draw the view
    Rectangle r = getBounds();
    offscreen_g.setColor(Color.black);
    offscreen_g.drawRect(0,0,r.width-1,r.height-1);
    // Refreshes offsets and factors for the current size before anything is drawn.
    updateDimensions(sz);
    if(spec_loaded){
      drawCurve(offscreen_g);
      // Drawn after the curve, so the red integral overlays it.
      if(show_integral) drawIntegral(offscreen_g);
	}//end if
    offscreen_g.dispose();
    // Copies the finished frame in one step, so partly drawn frames are never shown.
    g.drawImage(img_offscr,0,0,BACKGROUND_COLOR,this);
   	}//end paint
}//end class
