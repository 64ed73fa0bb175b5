/*
 * Prints one ticket from a JSON description. printTicket parses it, sizes the default page, and
 * hands an instance to a PrinterJob, which calls print to lay out the page. print draws a border
 * and then stacks text blocks, separator lines and images from top to bottom through MyGraphics.
 * MyGraphics keeps its top field as a vertical cursor that each call advances.
 */
package ag.bot.cust;

import ag.bot.tools.Device;
import ag.bot.tools.T;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class SwlwPrinter implements Printable {
	private static final int MAX_LINE = 45;

	private JSONObject json;

	private String title = "";
	private String icon = "";
	private String desc = "";
	private String info = "";
	private String disc = "";
	private String valid1 = "";
	private String tnum = "";
	private String valid2 = "";
	private String logo = "";

	public static boolean printTicket(String json) {
		try {
			JSONObject jo = new JSONObject(json);

			PrinterJob job = PrinterJob.getPrinterJob();

			PageFormat pageFormat = job.defaultPage();
			Paper paper = pageFormat.getPaper();

			double w = paper.getWidth();
			// The imageable area starts at the paper origin, spans its full width and is twice the
			// width tall, e.g. 200 points wide gives 400 tall.
			paper.setImageableArea(0, 0, paper.getWidth(), w * 2);
			pageFormat.setPaper(paper);

			job.setPrintable(new SwlwPrinter(jo), pageFormat);
			job.print();

			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public SwlwPrinter(JSONObject json) {
		this.json = json;

		// optString yields an empty string for a missing key, so absent fields print as nothing or
		// are skipped below.
		this.title = json.optString("title");
		this.icon = json.optString("icon");
		this.desc = json.optString("desc");
		this.info = json.optString("info");
		this.disc = json.optString("disc");
		this.valid1 = json.optString("valid1");
		this.tnum = json.optString("tnum");
		this.valid2 = json.optString("valid2");
		this.logo = json.optString("logo");
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {

		// Only page index 0 exists, so the job prints a single page.
		if (pageIndex > 0)
			return NO_SUCH_PAGE;

		int width = (int) pageFormat.getImageableWidth();
		int height = (int) pageFormat.getImageableHeight();

		Graphics2D g2d = (Graphics2D) graphics;
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

		Font f10b = new Font("Arial", Font.BOLD, 10);

		Font f8b = new Font("Arial", Font.BOLD, 8);
		Font f8n = new Font("Arial", Font.PLAIN, 8);

		Font f7b = new Font("Arial", Font.BOLD, 7);
		Font f7n = new Font("Arial", Font.PLAIN, 7);

		// draw border
		g2d.drawRect(0, 0, width, height);

		MyGraphics myg = new MyGraphics(g2d, width, 30);
		myg.textMultiline(title, f10b);

		// The icon is a square 30% of the imageable width. The logo below is 70% wide and 0.4 of
		// that tall, e.g. width 200 gives 140 by 56.
		myg.image(Device.ARIS_DATA_FOLDER + icon, width * 0.3, width * 0.3);

		myg.breakLine(10);
		myg.breakLine(10);

		myg.textMultiline(desc, f8n);

		if (!T.empty(info)) {
			myg.breakLine(10);
			myg.textMultiline(info, f7n);
		}

		if (!T.empty(disc)) {
			myg.breakLine(10);
			myg.textMultiline(disc, f8b);
		}

		if (!T.empty(valid1)) {
			myg.breakLine(10);
			myg.textMultiline(valid1, f7b);
		}

		myg.line(10);
		myg.textMultiline(tnum, f8n);

		myg.line(10);
		myg.textMultiline(valid2, f8n);

		myg.image(Device.ARIS_DATA_FOLDER + logo, width * 0.7, width * 0.7 * 0.4);

		return PAGE_EXISTS;
	}

	class MyGraphics {
		private Graphics2D g2d;
		private int width;
		private int top;

		public MyGraphics(Graphics2D g2d, int width, int top) {
			this.g2d = g2d;
			this.width = width;
			this.top = top;
		}

		public void textCentered(String text, Font font) {
			FontMetrics metrics = g2d.getFontMetrics(font);
			int fw = metrics.stringWidth(text);

			// Text is drawn centered with its baseline at top, e.g. width 200 and text 80 wide
			// gives x = 60.
			int x = (width - fw) / 2;

			g2d.setFont(font);
			g2d.drawString(text, x, top);

			top += metrics.getHeight();
		}

		public void textMultiline(String text, Font font) {
			// Example: take a 50-character text whose character 45 is not a space and whose last
			// space in the first 45 sits at index 40. It prints 40 characters, then the rest
			// without its leading space.
			while (text.length() > MAX_LINE) {
				String l = text.substring(0, MAX_LINE);
				// When the character just past the limit is not a space, the cut moves back to the
				// last space within the first MAX_LINE characters, if there is one.
				if (!text.substring(MAX_LINE, MAX_LINE + 1).equals(" ") && l.lastIndexOf(" ") > 0) {
					l = text.substring(0, l.lastIndexOf(" "));
				}

				textCentered(l, font);
				text = text.substring(l.length()).trim();
			}

			textCentered(text, font);
		}

		public void breakLine(int y) {
			top += y;
		}

		/**
		 * Leaves a gap of y, draws a rule from 10% to 90% of the width, then leaves 2y more, e.g.
		 * y = 10 moves top by 30.
		 */
		public void line(int y) {
			top += y;

			g2d.drawLine(width / 10, top, width / 10 * 9, top);

			top += y * 2;
		}

		public void image(String fileName, double w, double h) {
			try {
				int iw = (int) w;
				int ih = (int) h;

				BufferedImage bi = ImageIO.read(new File(fileName));
				g2d.drawImage(bi, (width - iw) / 2, top, iw, ih, null);

				// The double height is truncated into the int cursor; on a read failure the cursor
				// stays put and layout continues.
				top += h;

			} catch (Exception e) {
				System.err.println("Cannot print image: " + fileName);
				e.printStackTrace();
			}
		}
	}

}
