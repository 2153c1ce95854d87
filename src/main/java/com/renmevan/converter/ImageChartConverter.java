/*
 * Turns a Bitmap into an HTML table of colored cells and writes it to a file. convertImage must
 * run first: it crops the image to whole tiles, builds a TiledImageMatrix, puts the matrix's HTML
 * into the template and keeps the matrix. reworkImage then reuses that matrix, rebuilds the table
 * from ColorUtil's approximate color for each tile, writes it and records the file with DBUtil.
 */
package com.renmevan.converter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.renmevan.helper.ChartUtil;
import com.renmevan.helper.ColorUtil;
import com.renmevan.helper.DBUtil;
import com.renmevan.vo.ImageColor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("unused")
public class ImageChartConverter {

	private TiledImageMatrix tiledMatrix;
	private int tileWidth;
	private int tileHeight;
	private String output;
	private String htmlString;

	private int countColumn = 0;
	private int rowCount = 0;
	private StringBuffer columns;
	/**
	 * The timeStamp part is replaced on the first write, so later writes from the same instance
	 * reuse that path.
	 */
	private String filename = "data/data/com.renmevan/Chart_timeStamp.html";
	private boolean columnFlag = true;

	private boolean rowFlag = false;
	private StringBuffer colorReducedOutput;

	public ImageChartConverter(int tileWidth, int tileHeight) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	/**
	 * Splits the given Bitmap image into tiles, renders them as an HTML table
	 * into the given template and writes the result to a file.
	 * 
	 * @param _src
	 *            The image to render
	 * @param htmlTemplatetext
	 *            the HTML template containing the $chart, $width and $height
	 *            placeholders
	 * @param context
	 *            the context
	 * @return the path of the written file, or null if it could not be written
	 */
	public String convertImage(Bitmap _src, String htmlTemplatetext,
			Context context) {

		// Integer division crops to whole tiles: a 103-pixel-wide image with 10-pixel tiles gives
		// 100.
		int outputImageWidth = (_src.getWidth() / this.tileWidth) * tileWidth;
		int outputImageHeight = (_src.getHeight() / this.tileHeight)
				* tileHeight;

		// read pixels from image and store in buffer array
		int[] sourceImagePixels = new int[_src.getWidth() * _src.getHeight()];
		_src.getPixels(sourceImagePixels, 0, outputImageWidth, 0, 0,
				outputImageWidth, outputImageHeight);

		// Create a block-wise view on the image
		this.tiledMatrix = new TiledImageMatrix(this.tileWidth,
				this.tileHeight, outputImageWidth, outputImageHeight,
				sourceImagePixels);
		Log.v("ImageChartConverter:", "Image split into tiles. ");
		// Prepare Output
		this.initializeOutput(htmlTemplatetext);

		// Create HTML Output
		this.output = this.tiledMatrix.getTileString();
		return finalizeOutput(context);
	}

	private void initializeOutput(String htmlTemplate) {
		this.htmlString = htmlTemplate;

	}

	/**
	 * Starts the header row with cells 0 and 1 and the first data row labelled 1, which leaves
	 * rowCount at 2 for the next row.
	 */
	private void initializeOutput(String htmlTemplate, int outputImageWidth) {
		this.countColumn = 0;
		this.rowCount = 1;
		this.columnFlag = true;
		this.rowFlag = false;
		this.columns = new StringBuffer();
		this.htmlString = htmlTemplate;
		this.colorReducedOutput = new StringBuffer();

		this.columns.append("<tr><th>" + this.countColumn + "</th><th>")
				.append(++this.countColumn).append("</th>");
		this.colorReducedOutput.append("<tr><td>").append(this.rowCount++)
				.append("</td>");

	}

	/**
	 * Closes the header row, places the data rows after it and hands the whole table to the common
	 * writer.
	 */
	@SuppressWarnings("unused")
	private String finalizeOutput(boolean b, Context context) {

		this.columns.append("</tr>");
		this.columns.append(this.colorReducedOutput).append("</tr>");
		this.output = this.columns.toString();

		return finalizeOutput(context);

	}

	public String reworkImage(String htmlTemplatetext, Context context,
			int color_limit, int outputImageWidth) {

		this.initializeOutput(htmlTemplatetext, outputImageWidth);

		List<ImageColor> allColors = this.tiledMatrix.getColors();
		ColorUtil.getDistinctColors(allColors, color_limit);

		for (int currentPos = 0; currentPos < this.tiledMatrix.getTileCount(); ++currentPos) {

			Integer tile = this.tiledMatrix.getTile(currentPos);
			// x is the tile's column in the grid, used below to spot the last tile of each row.
			int x =ChartUtil.convert1DtoX(currentPos,this.tiledMatrix.getTilesX());
			addColorToTiles(tile,x,outputImageWidth);

		}

		String fileName =  this.finalizeOutput(true, context);
		// The file URL recorded here comes from the field, which the writer has already
		// timestamped.
		DBUtil.insertIntoDB(context, "file:///" + filename, ColorUtil.colorsAsString);

		return fileName;
	}

	private String finalizeOutput(Context context) {
		String filename = null;
		try {

			this.htmlString = this.htmlString.replace("$chart", this.output);
			// Each tile column gets 2 px and each row 4 px, so 50 by 30 tiles give 100px by 120px.
			this.htmlString = htmlString.replace("$width", (this.tiledMatrix
					.getTilesX() * 2) + "px");
			this.htmlString = htmlString.replace("$height",
					(this.tiledMatrix.getTilesY() * 4) + "px");

			if (this.filename.contains("timeStamp")) {
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				this.filename = this.filename.replace("timeStamp", timeStamp);
			}

			File newHtmlFile = new File(this.filename);

			// An existing file is deleted first; if deleting or creating fails, or an exception is
			// caught below, null is returned.
			if ((!newHtmlFile.exists() || newHtmlFile.delete())
					&& newHtmlFile.createNewFile()) {

				FileUtils.writeStringToFile(newHtmlFile, htmlString, "UTF-8");
				filename = this.filename;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return filename;

	}

	private void addColorToTiles(int tile, int x,int outputImageWidth) {

		int rgbValue = ColorUtil.getApproximateColor(tile);
		String hexColor = String.format("#%06x", rgbValue & 0xffffff);

		// A row end flagged on the previous tile opens a new labelled row before this cell.
		if (this.rowFlag) {

			this.colorReducedOutput.append("</tr><tr><td>")
					.append(this.rowCount++).append("</td>");
			this.rowFlag = false;
		}

		this.colorReducedOutput.append(
				"<td  style='background-color: ").append(hexColor).append(
				"' >  </td>");

		// With 10-pixel tiles and width 100, the tile at x = 9 ends the row.
		if ((x+1)*tileWidth == outputImageWidth) {
			rowFlag = true;
			this.columnFlag = false;
		}

		
		// Headers grow only along the first row and stop at its last tile, so 10 tiles per row
		// give headers 0 to 10: the label column plus one per tile.
		if (this.columnFlag) {
				this.countColumn++;
			columns.append("<th>").append(countColumn).append("</th>");
		}
		
	}

}
