package Upstream.Utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class AboutDialog extends Window implements MouseListener {

	final static int SPC_W = 40;
	final static int SPC_H = 24;
	final static int GAP_H = 18;
	final static int ICON_W = 56;
	final static int ICON_H = 56;

	/**
	 * This field is static, so setting it through any instance changes the behaviour of every
	 * AboutDialog.
	 */
	static boolean  click_away = false;

	int width;		// at least as wide as copyright

	// version info
	String			copyright  = "Copyright 1999 - 2007 Acme Labs Ltd. All rights reserved.";
	String			version;
	String			registered;
	String			program;

	// icons
	Image			product_gif;
	Image		upstream_gif;

	// the size of the information display
	Dimension		size;

	String[] message = null;

	public AboutDialog(JFrame parent, String vers_str, String reg_str) {
		super(parent);

		// extract the product name and version string
		version = vers_str;
		registered = reg_str;
		StringTokenizer tokens = new StringTokenizer(vers_str);
		// The first whitespace-separated token is the program name, and its upper-cased form names
		// the icon file. For example, "demo beta" gives program "demo", icon DEMO.GIF and version
		// "beta", the text after the name and one separator. The string therefore needs at least
		// one character after the name.
		String icon_tok = program = tokens.nextToken();
		String icon_name = icon_tok.toUpperCase();
		String icon_root = GUI.ICON_PATH;
		version = vers_str.substring(program.length()+1);
		product_gif  = getToolkit().getImage(icon_root + icon_name + ".GIF");
		upstream_gif = getToolkit().getImage(icon_root + "US_LOGO.GIF");

		// set the size of the display
		FontMetrics cpFM = getFontMetrics(GUI.PLAIN_FONT);
		width = cpFM.stringWidth(copyright) + 80;
		size = new Dimension(width, 300);
		setSize(size);
		GUI.centerOnScreen(this);

		// add mouse listener
		addMouseListener(this);

		setBackground(Color.white);
	}

	public void setRegStr(String reg_str) {
		registered = reg_str;
	}

	public void setClickAway(boolean set_click) {
		click_away = set_click;
	}

	public void setMessage(String[] msg) {
		message = msg;
		setSize(getSize().width, getSize().height + msg.length*16);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		int y = 66;
		
		Font plain_font = new Font("SansSerif", Font.PLAIN, 14);

		// display product name and version
		g.setFont(GUI.BIG_FONT);
		g.setColor(Color.black);
		g.drawString("Acme " + program, 152, y);
		y += SPC_H;
		g.setFont(plain_font);
		g.drawString("Version: " + version, 152, y);
		g.drawImage(product_gif,  SPC_W, y-ICON_H, this);
		y += SPC_H + GAP_H;

		// display registration details
		g.setFont(GUI.BOLD_FONT);
		// A licence holder takes precedence: message lines are drawn only when registered is null,
		// yet setMessage enlarges the window either way.
		if (registered != null) {
			g.drawString("Licensed to:", SPC_W, y);
			g.drawString(registered, 152, y);
			y += GAP_H;
		} else if (message != null) {
			for (int m = 0; m < message.length; m++) {
				 g.drawString(message[m], SPC_W, y);
				 y += GAP_H - 2;
			}
		}
		g.drawLine(0, y, size.width-1, y);
		y += SPC_H;

		// display copyright
		g.setFont(GUI.PLAIN_FONT);
		g.drawString(copyright, SPC_W, y);
		y += GAP_H;
		g.drawString("E-mail: info@acme-labs.example, Web: www.acme-labs.example",  SPC_W, y);
		y += SPC_H + GAP_H;
		
		// draw the company's address and icon
		g.setFont(plain_font);
		g.drawString("Acme Labs Ltd",  152, y);
		y += GAP_H;
		g.drawString("Scientific Software Engineering", 152, y);
		y += GAP_H;
		g.drawString("00000 Exampletown", 152, y);
		g.drawImage(upstream_gif,  SPC_W, y-ICON_H, this);
		y += SPC_H;

		// draw the frame
		g.drawRect(0,0,getSize().width-1,getSize().height-1); 
	}
	
	public void mousePressed(MouseEvent e) {
		// hide() only makes the window invisible and does not dispose it, so it can be shown
		// again.
		if (click_away) hide();
	}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
	public void mouseDragged(MouseEvent e) {}
}
