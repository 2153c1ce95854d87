package com.renmevan.converter;

import android.util.SparseIntArray;

import com.renmevan.helper.ChartUtil;
import com.renmevan.vo.ImageColor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class creates a "Tiled Matrix"-View on a Bitmap image. It groups a certain number of pixels to create a "tile". 
 * Each tile gets a position (x and y on the tile-grid) and a color (most of the tile pixels).
 * After creating the matrix, the <code>TileString</code> holds a representation of current tile matrix in HTML format.
 */
class TiledImageMatrix	{
	private List<Integer> tiles; 
	private final int tilesX,tilesY;
	private String tileString;
    private List<ImageColor> colors = new ArrayList<ImageColor>();
	/**
	 * When true, a header row of column numbers comes first and each row starts with its row
	 * number, so j runs one row longer and tile rows are read at j-1.
	 */
	private static final boolean ADD_ROW_COLUMN_BEADS = true;

	List<ImageColor> getColors() {
		return colors;
	}

	int getTilesY() {
		return tilesY;
	}

	String getTileString() {
		return tileString;
	}

	/**
	 * @param tileWidth Number of pixels per tile (width)
	 * @param tileHeight Number of pixels per tile (height)
	 * @param imageWidth The total number of pixels per row in <code>sourceImagePixels</code>
	 * @param imageHeight The number of pixel rows of <code>sourceImagePixels</code> to use
	 * @param sourceImagePixels The source image represented in 1D array
	 */
	TiledImageMatrix(int tileWidth, int tileHeight, int imageWidth,int imageHeight,int[] sourceImagePixels) {
		if (tileWidth<=0 || tileHeight<=0)
			throw new IllegalArgumentException("Illegal tile size!");

		// Calculate the number of tiles
		tilesX = imageWidth / tileWidth;
		tilesY = imageHeight / tileHeight;
		// One entry per tile, stored row by row, so the index is row*tilesX+column;
		// ImageChartConverter recovers the column with convert1DtoX.
		tiles = new ArrayList<Integer>(tilesX*tilesY);
       // creates tiles (color blocks)
       StringBuilder temp_str = new StringBuilder();
		// create the output string
		if (tileHeight==1 && tileWidth==1) {
			// for speed: special case when 1 pixel == 1 tile
			for (int j=0; j<tilesY + (ADD_ROW_COLUMN_BEADS ? 1 : 0);++j) {
				temp_str.append("<tr>");
				for (int i=0; i<tilesX ;++i) {
					if (ADD_ROW_COLUMN_BEADS) {
						if (j==0) {
							// The header row only numbers columns and reads no pixels.
							temp_str.append("<th> ").append(i).append("</th>");
							continue;
						}
					}
					// With one pixel per tile, tilesX equals the image width, so it works as the
					// row stride.
					Integer tileColor = sourceImagePixels[(j-(ADD_ROW_COLUMN_BEADS ? 1 : 0))*tilesX+i];
					tiles.add(tileColor);
					String hexColor = String.format("#%06x", tileColor & 0xffffff);

					if (ADD_ROW_COLUMN_BEADS && i==0) {
						// Row numbers start at 1 because row 0 is the header.
						temp_str.append("<th> ").append(j).append("</th>");
					}
                    temp_str.append("<td  style='background-color: ").append(hexColor).append("' >  </td>");
                    ImageColor imgColor =new ImageColor(tileColor,0.0,0);
                    // The lookup uses ImageColor.equals; a match increments the stored entry's
                    // count instead of adding a duplicate. The list is scanned twice, so the cost
                    // grows with the number of distinct colors.
                    if (colors.contains(imgColor)) {
                        int k= colors.indexOf(imgColor);
	                    imgColor = colors.get(k);
                        imgColor.incrementCount();
                    }
                    else {

                               colors.add(imgColor);

                    }
				}
				if (ADD_ROW_COLUMN_BEADS && j==0) {
					// The header ends with tilesX, giving tilesX+1 header cells to line up with
					// the row-number column plus tilesX tile columns.
					temp_str.append("<th> ").append(tilesX).append("</th>");
				}
				temp_str.append("</tr>");
			}
		} else {

			for (int j=0; j<tilesY + (ADD_ROW_COLUMN_BEADS ? 1:0);++j) {
				temp_str.append("<tr>");
				for (int i=0; i<tilesX;++i) {
					if (ADD_ROW_COLUMN_BEADS) {
						if (j==0) {
							temp_str.append("<th> ").append(i).append("</th>");
							continue;
						}
					}
					// Pixel origin of tile (i, j-1); e.g. tileWidth 4, tileHeight 3, i 2 and j 3
					// give x 8 and y 6.
					Integer tileColor = createTiles(sourceImagePixels, tileWidth, tileHeight, tileWidth*i, tileHeight*(j-(ADD_ROW_COLUMN_BEADS ? 1 : 0)), imageWidth);
					tiles.add(tileColor);
					String hexColor = String.format("#%06x",  tileColor & 0xffffff);

					if (ADD_ROW_COLUMN_BEADS && i==0) {
						temp_str.append("<th> ").append(j).append("</th>");
					}
                    temp_str.append("<td  style='background-color: ").append(hexColor).append("' >  </td>");
                    ImageColor imgColor =new ImageColor(tileColor,0.0,0);
                    if (colors.contains(imgColor)) {
                        int k= colors.indexOf(imgColor);
                        imgColor =colors.get(k);
                        imgColor.incrementCount();
                    }
                    else {
                            colors.add(imgColor);
                    }
				}
				if (ADD_ROW_COLUMN_BEADS && j==0) {
					temp_str.append("<th> ").append(tilesX).append("</th>");
				}
				temp_str.append("</tr>");
			}
		}
		tileString = temp_str.toString();
	}

	/**
	 * This method creates a tile from the given source image and returns the color of a tile by finding a dominant color
	 * in all pixels of a tile.
	 * 
	 * @param sourceImagePixels The source image as 1D array
	 * @param tileWidth Number of pixels per tile (width)
	 * @param tileHeight Number of pixels per tile (height)
	 * @param startPixelX Position of the tile in the source image (x-position)
	 * @param startPixelY Position of the tile in the source image (y-position)
	 * @param imageWidth The total number of pixel per row in the 1D source image
	 * @return an 32-Bit integer as color.
	 */
	private int createTiles(int[] sourceImagePixels, int tileWidth, int tileHeight, int startPixelX, int startPixelY,int imageWidth) {
		// Counts each pixel color of one tile and returns the color with the highest count.
		SparseIntArray colorCounter = new SparseIntArray();
		int max_value = 0; 
		int dominatColor = -1; 

		// Walks the tile row by row: y maps to column y % tileWidth and row y / tileWidth, e.g.
		// tileWidth 4 and y 6 give offset (2, 1).
		for (int y = 0; y < (tileWidth * tileHeight); y++) {
			int xOffset = y % tileWidth;
			int yOffset = y / tileWidth;
			
			int index = ChartUtil.convert2DTo1D(startPixelX + xOffset, startPixelY + yOffset, imageWidth);
			Integer key = sourceImagePixels[index];
			// increment color counter
			Integer counter = colorCounter.get(key);
			if (counter == null) {
				colorCounter.put(key, 1);
			} else  {
				colorCounter.delete(key);
				colorCounter.put(key, ++counter);
			}
			
			// The strict comparison keeps the earlier color when two counts tie.
			if (counter>max_value) {
				max_value = counter;
				dominatColor = key;
			}
		}
		
		
		return dominatColor;
	}

	int getTileCount() {		
		return tiles.size();
	}
	
	Integer getTile(int x) {
		return tiles.get(x);
	}
	
	int getTilesX() {
		return tilesX;
	}

	private void forXLSize() {
		StringBuilder temp_str = new StringBuilder();
	}
}
