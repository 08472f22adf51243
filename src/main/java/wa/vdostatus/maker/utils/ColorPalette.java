/*
 * Builds a grid of plain colour swatches from a fixed HSV-derived colour list. createColorGrid
 * takes the list from buildColorList and gives it to an ArrayAdapter. Its cells are the stock
 * list-item TextView, emptied, filled with the colour and sized as squares of columnWidth pixels.
 */
package wa.vdostatus.maker.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorPalette {

    /**
     * Used both as the grid's column width and as each cell's width and height.
     */
    private static int columnWidth = 60; // in pixels

    public static View createColorGrid(final Context context) {

        GridView gridView = new GridView(context);
        gridView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                GridView.LayoutParams.MATCH_PARENT));
        // AUTO_FIT with STRETCH_COLUMN_WIDTH lets the grid fit as many 60-pixel columns as the
        // width allows and widen them to fill the space left over.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(columnWidth);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setPadding(5, 5, 5, 5);
        gridView.setGravity(Gravity.CENTER);

        ArrayList<Integer> colors = buildColorList();

        gridView.setAdapter(new ArrayAdapter<Integer>(context, android.R.layout.simple_list_item_1,
                colors) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the simple_list_item_1 TextView and sets its
                // text from the Integer. The text is then cleared so only the background colour
                // shows.
                TextView colorView = (TextView) super.getView(position, convertView, parent);
                colorView.setBackgroundColor(colors.get(position));
                colorView.setText("");
                AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                        GridView.LayoutParams.MATCH_PARENT);
                colorView.setLayoutParams(layoutparams);
                layoutparams = (AbsListView.LayoutParams) colorView.getLayoutParams();
                layoutparams.width = columnWidth;
                layoutparams.height = columnWidth;
                colorView.setLayoutParams(layoutparams);
                colorView.requestLayout();
                return colorView;
            }
        });

        return gridView;
    }

    /**
     * Returns colours in a fixed order. Each hue loop runs from 0 to 360 inclusive in steps of 20,
     * which gives 19 hues. The order is full colours, then three pale tints per hue, then two
     * darker shades per hue, then greys, then white.
     */
    public static ArrayList<Integer> buildColorList() {
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Saturation = 1.0, Value = 1.0
        for (int i = 0; i <= 360; i += 20)
            colors.add(hsvToColor(i, 1, 1));

        // Saturation = 0.25, 0.5, 0.75; Value = 1.0;
        for (int i = 0; i <= 360; i += 20) {
            colors.add(hsvToColor(i, 0.25f, 1));
            colors.add(hsvToColor(i, 0.50f, 1));
            colors.add(hsvToColor(i, 0.75f, 1));
        }

        // Saturation = 1.0, Value = 0.5 or 0.75
        for (int i = 0; i <= 360; i += 20) {
            colors.add(hsvToColor(i, 1, 0.5f));
            colors.add(hsvToColor(i, 1, 0.75f));
        }

        // Grayscale: H and S == 0, V = 0, 0.1, 0.2, ... 1.0
        for (float v = 0; v <= 1; v += 0.1f) {
            // v grows in float steps of 0.1f, so rounding decides whether the last step lands
            // exactly on 1 and passes the v <= 1 test.
            colors.add(hsvToColor(0, 0, v));
        }

        // White as the last one
        colors.add(Color.WHITE);

        return colors;
    }

    // HSV to RGB Conversion
    public static int hsvToColor(float h, float s, float v) {
        // Alpha 255 makes every colour fully opaque. Color.HSVToColor takes hue in degrees and
        // saturation and value from 0 to 1.
        float[] hsv = { h, s, v };
        return Color.HSVToColor(255, hsv);
    }
}
