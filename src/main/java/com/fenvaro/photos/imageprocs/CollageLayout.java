package com.fenvaro.photos.imageprocs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How the pictures of a Collage, Free, Poster or Splicing edit are put into one picture: the
 * arrangement of their cells, the canvas ratio, the outer border (padding), the inner border
 * (spacing), the rounded corners, the cell shape and the background, and for each picture its
 * place and its own flip, rotation and zoom.
 */
public class CollageLayout {
    public static final int MODE_GRID = 0;
    public static final int MODE_FREE = 1;
    public static final int MODE_STACK = 2;

    /**
     * The arrangements of the cells: a grid, one row, one column, one big cell beside the rest.
     * In the stacked (Splicing) mode only the first two count: one under the other, or side by
     * side.
     */
    public static final int LAYOUT_COUNT = 4;
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_DIAMOND = 2;
    public static final int SHAPE_HEXAGON = 3;
    /**
     * Border widths are in thousandths of the canvas's short side, from 0 to this.
     */
    public static final int MAX_BORDER = 100;

    private final int mode;
    private int layoutIndex;
    private int outerBorder;
    private int innerBorder;
    private int cornerRadius;
    private int shape = SHAPE_RECT;
    private RatioType ratio = RatioType.Free;
    private int backgroundColor = Color.WHITE;
    private Bitmap backgroundImage;
    private List<Piece> pieces = new ArrayList<>();
    /**
     * The cells in the order they are drawn, the last on top (free pictures can overlap).
     */
    private List<Integer> drawOrder = new ArrayList<>();
    private final List<RectF> cells = new ArrayList<>();

    /**
     * The own transform of one picture in its cell; the matrix that draws it is worked out from
     * these and the cell.
     */
    public static class Piece {
        int picture;
        boolean flipHorizontal;
        boolean flipVertical;
        float rotation;
        float scale = 1f;

        Piece(int picture) {
            this.picture = picture;
        }

        Piece(Piece other) {
            picture = other.picture;
            flipHorizontal = other.flipHorizontal;
            flipVertical = other.flipVertical;
            rotation = other.rotation;
            scale = other.scale;
        }

        public int getPicture() {
            return picture;
        }

        public boolean isFlipHorizontal() {
            return flipHorizontal;
        }

        public boolean isFlipVertical() {
            return flipVertical;
        }

        public float getRotation() {
            return rotation;
        }

        public float getScale() {
            return scale;
        }

        public void flipHorizontal() {
            flipHorizontal = !flipHorizontal;
        }

        public void flipVertical() {
            flipVertical = !flipVertical;
        }

        public void rotate(float degrees) {
            rotation += degrees;
        }

        /**
         * Zooms by a step, kept between 0.5 and 3 times; gives the new zoom.
         */
        public float zoom(float step) {
            scale = Math.max(0.5f, Math.min(3f, Math.round((scale + step) * 10) / 10f));
            return scale;
        }

        /**
         * Draws a width x height picture centred in the cell: cropped to fill it, or whole inside
         * it in the free mode, then zoomed, mirrored and turned about the cell's centre.
         */
        public Matrix getMatrix(RectF cell, int width, int height, boolean fit) {
            float base = fit ? Math.min(cell.width() / width, cell.height() / height)
                    : Math.max(cell.width() / width, cell.height() / height);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-width / 2f, -height / 2f);
            matrix.postScale(base * scale * (flipHorizontal ? -1 : 1), base * scale * (flipVertical ? -1 : 1));
            matrix.postRotate(rotation);
            matrix.postTranslate(cell.centerX(), cell.centerY());
            return matrix;
        }
    }

    public CollageLayout(int mode, int count) {
        this.mode = mode;
        for (int i = 0; i < count; i++) {
            pieces.add(new Piece(i));
            drawOrder.add(i);
        }
    }

    public CollageLayout(CollageLayout other) {
        mode = other.mode;
        set(other);
    }

    /**
     * Takes every setting of the other layout (a cancelled panel puts back what it had).
     */
    public void set(CollageLayout other) {
        layoutIndex = other.layoutIndex;
        outerBorder = other.outerBorder;
        innerBorder = other.innerBorder;
        cornerRadius = other.cornerRadius;
        shape = other.shape;
        ratio = other.ratio;
        backgroundColor = other.backgroundColor;
        backgroundImage = other.backgroundImage;
        List<Piece> copy = new ArrayList<>();
        for (Piece piece : other.pieces) {
            copy.add(new Piece(piece));
        }
        pieces = copy;
        drawOrder = new ArrayList<>(other.drawOrder);
    }

    public int getMode() {
        return mode;
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    public void setLayoutIndex(int layoutIndex) {
        this.layoutIndex = layoutIndex;
    }

    public int getOuterBorder() {
        return outerBorder;
    }

    public int getInnerBorder() {
        return innerBorder;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setBorders(int outer, int inner, int corner) {
        outerBorder = clamp(outer);
        innerBorder = clamp(inner);
        cornerRadius = clamp(corner);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(MAX_BORDER, value));
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public RatioType getRatio() {
        return ratio;
    }

    public void setRatio(RatioType ratio) {
        this.ratio = ratio;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * A colour background takes the place of a picture background.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundImage = null;
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Bitmap image) {
        backgroundImage = image;
    }

    public int size() {
        return pieces.size();
    }

    public Piece getPiece(int cell) {
        return pieces.get(cell);
    }

    /**
     * Two cells change their pictures, each picture keeping its own transform.
     */
    public void swap(int first, int second) {
        Collections.swap(pieces, first, second);
    }

    /**
     * The cell whose picture was replaced starts again without a transform.
     */
    public void resetPiece(int cell) {
        pieces.set(cell, new Piece(pieces.get(cell).picture));
    }

    public List<Integer> getDrawOrder() {
        return drawOrder;
    }

    public void setDrawOrder(List<Integer> order) {
        drawOrder = new ArrayList<>(order);
    }

    /**
     * The cells of the last render, in canvas pixels.
     */
    public List<RectF> getCells() {
        return cells;
    }

    /**
     * The cell under a point of the last render, or -1.
     */
    public int cellAt(float x, float y) {
        for (int i = drawOrder.size() - 1; i >= 0; i--) {
            int cell = drawOrder.get(i);
            if (cell < cells.size() && cells.get(cell).contains(x, y)) {
                return cell;
            }
        }
        return -1;
    }

    /**
     * The canvas's width over its height: the chosen ratio, or with the free ratio the
     * arrangement's own (square cells; in the stacked mode the pictures at one width or height).
     */
    float aspect(List<Bitmap> pictures) {
        if (ratio != RatioType.Free) {
            return ratioAspect(ratio);
        }
        int n = pictures.size();
        if (mode == MODE_STACK) {
            float sum = 0;
            for (Piece piece : pieces) {
                Bitmap picture = pictures.get(piece.picture);
                sum += layoutIndex == 1 ? picture.getWidth() / (float) picture.getHeight()
                        : picture.getHeight() / (float) picture.getWidth();
            }
            return layoutIndex == 1 ? sum : 1f / sum;
        }
        switch (layoutIndex) {
            case 1:
                return n;
            case 2:
                return 1f / n;
            case 3:
                return n > 2 ? 2f / (n - 1) : n;
            default:
                int columns = (int) Math.ceil(Math.sqrt(n));
                return columns / (float) ((n + columns - 1) / columns);
        }
    }

    /**
     * The ratio's width over its height, read from its name (TwoToThree is 2:3).
     */
    static float ratioAspect(RatioType type) {
        String[] names = {"One", "Two", "Three", "Four", "Nine", "Sixteen"};
        int[] values = {1, 2, 3, 4, 9, 16};
        String[] parts = type.name().split("To");
        float w = 1;
        float h = 1;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(parts[0])) {
                w = values[i];
            }
            if (parts.length > 1 && names[i].equals(parts[1])) {
                h = values[i];
            }
        }
        return w / h;
    }

    /**
     * The cells of the arrangement in a unit square, one for each piece.
     */
    List<RectF> unitCells(List<Bitmap> pictures) {
        int n = pieces.size();
        List<RectF> result = new ArrayList<>();
        if (mode == MODE_STACK) {
            float total = 0;
            float[] sizes = new float[n];
            for (int i = 0; i < n; i++) {
                Bitmap picture = pictures.get(pieces.get(i).picture);
                sizes[i] = layoutIndex == 1 ? picture.getWidth() / (float) picture.getHeight()
                        : picture.getHeight() / (float) picture.getWidth();
                total += sizes[i];
            }
            float start = 0;
            for (int i = 0; i < n; i++) {
                float end = start + sizes[i] / total;
                result.add(layoutIndex == 1 ? new RectF(start, 0, end, 1) : new RectF(0, start, 1, end));
                start = end;
            }
            return result;
        }
        int layout = n < 3 && layoutIndex == 3 ? 1 : layoutIndex;
        switch (layout) {
            case 1:
                for (int i = 0; i < n; i++) {
                    result.add(new RectF(i / (float) n, 0, (i + 1) / (float) n, 1));
                }
                break;
            case 2:
                for (int i = 0; i < n; i++) {
                    result.add(new RectF(0, i / (float) n, 1, (i + 1) / (float) n));
                }
                break;
            case 3:
                result.add(new RectF(0, 0, 0.5f, 1));
                for (int i = 1; i < n; i++) {
                    result.add(new RectF(0.5f, (i - 1) / (float) (n - 1), 1, i / (float) (n - 1)));
                }
                break;
            default:
                int columns = (int) Math.ceil(Math.sqrt(n));
                int rows = (n + columns - 1) / columns;
                for (int i = 0; i < n; i++) {
                    int row = i / columns;
                    // The last row's cells share its whole width.
                    int inRow = row == rows - 1 ? n - row * columns : columns;
                    int column = i % columns;
                    result.add(new RectF(column / (float) inRow, row / (float) rows,
                            (column + 1) / (float) inRow, (row + 1) / (float) rows));
                }
                break;
        }
        return result;
    }

    /**
     * Draws the pictures into one canvas whose long side is maxSide.
     */
    public Bitmap render(List<Bitmap> pictures, int maxSide) {
        float aspect = aspect(pictures);
        int width = aspect >= 1 ? maxSide : Math.max(1, Math.round(maxSide * aspect));
        int height = aspect >= 1 ? Math.max(1, Math.round(maxSide / aspect)) : maxSide;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (backgroundImage != null) {
            canvas.drawBitmap(backgroundImage, new Piece(0).getMatrix(new RectF(0, 0, width, height),
                    backgroundImage.getWidth(), backgroundImage.getHeight(), false), paint);
        } else {
            canvas.drawColor(backgroundColor);
        }
        float unit = Math.min(width, height) / 1000f;
        float outer = outerBorder * unit;
        float inner = innerBorder * unit;
        float innerWidth = width - 2 * outer;
        float innerHeight = height - 2 * outer;
        cells.clear();
        List<RectF> units = unitCells(pictures);
        for (RectF u : units) {
            RectF cell = new RectF(outer + u.left * innerWidth, outer + u.top * innerHeight,
                    outer + u.right * innerWidth, outer + u.bottom * innerHeight);
            cell.inset(inner / 2f, inner / 2f);
            cells.add(cell);
        }
        for (int i : drawOrder) {
            RectF cell = cells.get(i);
            Piece piece = pieces.get(i);
            Bitmap picture = pictures.get(piece.picture);
            canvas.save();
            if (mode != MODE_FREE) {
                canvas.clipPath(shapePath(cell));
            }
            canvas.drawBitmap(picture, piece.getMatrix(cell, picture.getWidth(), picture.getHeight(), mode == MODE_FREE), paint);
            canvas.restore();
        }
        return result;
    }

    /**
     * The outline a cell's picture is cut to: its rectangle with the rounded corners, or the
     * largest circle, diamond or hexagon inside it.
     */
    Path shapePath(RectF cell) {
        Path path = new Path();
        float cx = cell.centerX();
        float cy = cell.centerY();
        float r = Math.min(cell.width(), cell.height()) / 2f;
        switch (shape) {
            case SHAPE_CIRCLE:
                path.addCircle(cx, cy, r, Path.Direction.CW);
                break;
            case SHAPE_DIAMOND:
                path.moveTo(cx, cy - r);
                path.lineTo(cx + r, cy);
                path.lineTo(cx, cy + r);
                path.lineTo(cx - r, cy);
                path.close();
                break;
            case SHAPE_HEXAGON:
                for (int i = 0; i < 6; i++) {
                    double angle = Math.PI / 3 * i;
                    float x = cx + (float) (r * Math.cos(angle));
                    float y = cy + (float) (r * Math.sin(angle));
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                path.close();
                break;
            default:
                float corner = cornerRadius / (float) MAX_BORDER * r;
                path.addRoundRect(cell, corner, corner, Path.Direction.CW);
                break;
        }
        return path;
    }

    /**
     * The settings for the saved state; a background picture is not kept (the save draws the
     * background colour).
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("mode", mode);
        json.put("layout", layoutIndex);
        json.put("outer", outerBorder);
        json.put("inner", innerBorder);
        json.put("corner", cornerRadius);
        json.put("shape", shape);
        json.put("ratio", ratio.name());
        json.put("background", backgroundColor);
        JSONArray list = new JSONArray();
        for (Piece piece : pieces) {
            JSONObject item = new JSONObject();
            item.put("picture", piece.picture);
            item.put("flipH", piece.flipHorizontal);
            item.put("flipV", piece.flipVertical);
            item.put("rotation", piece.rotation);
            item.put("scale", piece.scale);
            list.add(item);
        }
        json.put("pieces", list);
        json.put("order", new JSONArray(new ArrayList<Object>(drawOrder)));
        return json;
    }

    public static CollageLayout fromJson(JSONObject json) {
        JSONArray list = json.getJSONArray("pieces");
        CollageLayout layout = new CollageLayout(json.getIntValue("mode"), 0);
        layout.layoutIndex = json.getIntValue("layout");
        layout.setBorders(json.getIntValue("outer"), json.getIntValue("inner"), json.getIntValue("corner"));
        layout.shape = json.getIntValue("shape");
        layout.ratio = RatioType.valueOf(json.getString("ratio"));
        layout.backgroundColor = json.getIntValue("background");
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            Piece piece = new Piece(item.getIntValue("picture"));
            piece.flipHorizontal = item.getBooleanValue("flipH");
            piece.flipVertical = item.getBooleanValue("flipV");
            piece.rotation = item.getFloatValue("rotation");
            piece.scale = item.getFloatValue("scale");
            layout.pieces.add(piece);
        }
        JSONArray order = json.getJSONArray("order");
        for (int i = 0; i < order.size(); i++) {
            layout.drawOrder.add(order.getIntValue(i));
        }
        return layout;
    }
}
