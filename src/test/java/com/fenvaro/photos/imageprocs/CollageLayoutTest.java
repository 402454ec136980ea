/*
 * Robolectric tests of CollageLayout: the unit-square cells its grid and stack modes give,
 * clamping of borders and piece zoom, hit-testing after a render, and a JSON round trip.
 * pictures() supplies blank 200x100 bitmaps, twice as wide as tall, so every result depends only
 * on mode, layout index, settings and picture count.
 */
package com.fenvaro.photos.imageprocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageLayoutTest {

    private static List<Bitmap> pictures(int count) {
        List<Bitmap> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        }
        return list;
    }

    @Test
    public void theGridsLastRowSharesItsWidthAndBigLeftNeedsThreePictures() {
        // With three pictures the default grid puts two half-width cells on top and stretches the
        // third across the whole bottom row.
        CollageLayout grid = new CollageLayout(CollageLayout.MODE_GRID, 3);
        List<RectF> cells = grid.unitCells(pictures(3));
        assertEquals(new RectF(0.5f, 0, 1, 0.5f), cells.get(1));
        assertEquals(new RectF(0, 0.5f, 1, 1), cells.get(2));
        // A big left half beside a column of two squares; with two pictures, a row of halves.
        grid.setLayoutIndex(3);
        // Even with these 2:1 pictures the big-left layout comes out square.
        assertEquals(1f, grid.aspect(pictures(3)), 1e-6f);
        CollageLayout two = new CollageLayout(CollageLayout.MODE_GRID, 2);
        two.setLayoutIndex(3);
        assertEquals(new RectF(0.5f, 0, 1, 1), two.unitCells(pictures(2)).get(1));
        CollageLayout stack = new CollageLayout(CollageLayout.MODE_STACK, 2);
        // Stack mode with two pictures puts the second in the bottom half, where grid layout 3 put
        // it in the right half.
        assertEquals(new RectF(0, 0.5f, 1, 1), stack.unitCells(pictures(2)).get(1));
    }

    @Test
    public void bordersAndZoomStayInTheirRangeAndATapInABorderHitsNoCell() {
        CollageLayout layout = new CollageLayout(CollageLayout.MODE_GRID, 2);
        // Out-of-range values are clamped, not rejected: -5 becomes 0 for the outer border and 250
        // becomes MAX_BORDER for the inner one.
        layout.setBorders(-5, 250, 40);
        assertEquals(0, layout.getOuterBorder());
        assertEquals(CollageLayout.MAX_BORDER, layout.getInnerBorder());
        CollageLayout.Piece piece = layout.getPiece(0);
        // Thirty steps of -0.1 would take the scale far below zero; it stops at 0.5.
        for (int i = 0; i < 30; i++) {
            piece.zoom(-0.1f);
        }
        assertEquals(0.5f, piece.getScale(), 0f);
        layout.render(pictures(2), 1000);
        // The inner border (a tenth of the 500 px side) splits the two cells at x = 500.
        assertEquals(-1, layout.cellAt(500, 250));
        assertEquals(1, layout.cellAt(800, 250));
        // A point past the rendered width hits no cell either.
        assertEquals(-1, layout.cellAt(1200, 250));
    }

    @Test
    public void theSavedStateKeepsTheLayout() {
        CollageLayout layout = new CollageLayout(CollageLayout.MODE_FREE, 2);
        layout.setLayoutIndex(2);
        layout.setBorders(10, 20, 30);
        layout.setShape(CollageLayout.SHAPE_HEXAGON);
        layout.setRatio(RatioType.ThreeToFour);
        layout.setBackgroundColor(0xFF123456);
        layout.getPiece(1).flipVertical();
        layout.getPiece(1).rotate(-5);
        layout.swap(0, 1);
        layout.setDrawOrder(java.util.Arrays.asList(1, 0));
        // Comparing the copy's JSON with the original's shows every saved field comes back
        // unchanged.
        CollageLayout copy = CollageLayout.fromJson(layout.toJson());
        assertEquals(CollageLayout.MODE_FREE, copy.getMode());
        assertEquals(layout.toJson(), copy.toJson());
        // The flip was set on piece 1 before the swap and is now read from piece 0, so swap moves
        // the whole piece, flip included, with its picture.
        assertEquals(1, copy.getPiece(0).getPicture());
        assertTrue(copy.getPiece(0).isFlipVertical());
        assertFalse(copy.getPiece(1).isFlipVertical());
    }
}
