package com.id.shared.app;

import java.awt.Color;
import java.awt.Point;

public class GraphicUtil{
	/**
	 * Even-odd ray test. jj is the next vertex and wraps to 0, which closes the polygon. Each edge
	 * crossed to the left of x flips the state.
	 */
	public static boolean PtInPolygon(Point aPolyPts[], int x, int y){
		int jj, ii;
		boolean inPoly;
		jj = 0;
		inPoly = false;
		int numPoints = aPolyPts.length;
		for(ii = 0; ii < numPoints; ii++){
			if(++jj == numPoints){
				jj = 0;
			}
			// The half-open y range counts a vertex shared by two edges only once and skips
			// horizontal edges.
			if(((aPolyPts[ii].y <= y) && (y < aPolyPts[jj].y)) || ((aPolyPts[jj].y <= y) && (y < aPolyPts[ii].y))){
				int dy = aPolyPts[jj].y - aPolyPts[ii].y;
				if(dy == 0){
					dy = 1;
				}
				if(x < new Integer(aPolyPts[jj].x - aPolyPts[ii].x).floatValue() * new Integer(y - aPolyPts[ii].y).floatValue() / new Integer(dy).floatValue() + aPolyPts[ii].x){
					inPoly = !inPoly;
				}
			}
		}
		return (inPoly);
	}

	/**
	 * @param circlePos Mittelpunkt des Kreises
	 * @param circleRadius Radius des Kreises
	 * @param x
	 * @param y
	 * @return true, wenn der Kreis den Punkt enthaelt
	 */
	public static boolean PtInCircle(Point circlePos, int circleRadius, int x, int y){
		// Points exactly on the circle count as inside.
		boolean inCircle = false;
		if(Math.sqrt( //
				Math.abs(circlePos.x - x) * Math.abs(circlePos.x - x) + //
						Math.abs(circlePos.y - y) * Math.abs(circlePos.y - y) //
		) <= circleRadius){
			inCircle = true;
		}
		return inCircle;
	}

	/**
	 * @param aRectPts1 eine Ecke des Rechtecks
	 * @param aRectPts2 die gegenueberliegende Ecke
	 * @param x
	 * @param y
	 * @return true, wenn das Rechteck den Punkt enthaelt (Rand eingeschlossen)
	 */
	public static boolean PtInRectangle(Point aRectPts1, Point aRectPts2, int x, int y){
		boolean inRect = false;
		int minX = Math.min(aRectPts1.x, aRectPts2.x);
		int maxX = Math.max(aRectPts1.x, aRectPts2.x);
		int minY = Math.min(aRectPts1.y, aRectPts2.y);
		int maxY = Math.max(aRectPts1.y, aRectPts2.y);
		if(minX <= x && x <= maxX && minY <= y && y <= maxY){
			inRect = true;
		}
		return inRect;
	}

	/**
	 * @param aPoint1 eine Ecke des umschliessenden Rechtecks
	 * @param aPoint2 die gegenueberliegende Ecke
	 * @param x
	 * @param y
	 * @return true, wenn die Ellipse den Punkt enthaelt
	 */
	public static boolean PtInElipse(Point aPoint1, Point aPoint2, int x, int y){
		// Offsets from the ellipse center are scaled by the half-axes. Corners (0,0),(4,2) and
		// point (3,1) give 0.5 and 0, which is inside. The sign of the corner order does not
		// matter because the values are squared.
		double deltaX = new Integer(x).doubleValue() - ((new Integer(aPoint1.x + aPoint2.x).doubleValue()) / 2);
		double deltaY = new Integer(y).doubleValue() - ((new Integer(aPoint1.y + aPoint2.y).doubleValue()) / 2);
		deltaX /= ((new Integer(aPoint2.x - aPoint1.x).doubleValue()) / 2);
		deltaY /= ((new Integer(aPoint2.y - aPoint1.y).doubleValue()) / 2);
		if(Math.sqrt((deltaX * deltaX) + (deltaY * deltaY)) <= 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * The low byte becomes red and the high byte blue. For example, bgr 0x102030 gives red 0x30,
	 * green 0x20 and blue 0x10. Bits above 23 are ignored.
	 */
	public static Color convertBGRtoColor(int bgr){
		return new Color(bgr & 255, (bgr & 65280) >> 8, (bgr & 16711680) >> 16);
	}

	/**
	 * Same byte swap as convertBGRtoColor. getRGB adds an opaque alpha byte, so the result is
	 * negative as an int.
	 */
	public static int convertBGRtoRGB(int bgr){
		return new Color(bgr & 255, (bgr & 65280) >> 8, (bgr & 16711680) >> 16).getRGB();
	}
}
