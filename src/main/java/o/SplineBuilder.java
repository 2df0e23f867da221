/*
 * Collects (int key, float value) pairs in growable parallel arrays and turns them into a
 * CurveFit. build sorts the pairs by key, keeps the first value for each repeated key, scales keys
 * by 0.01 and fits a curve of the requested type, which interpolate then evaluates. spline stays
 * null until build runs with at least one pair.
 */
package o;

import androidx.constraintlayout.core.motion.utils.CurveFit;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.Arrays;

public abstract class SplineBuilder {
    private int count;
    private String label;
    protected CurveFit spline;
    /**
     * Both arrays start at 10 slots and double together, so the eleventh add grows them to 20.
     */
    protected int[] xValues = new int[10];
    protected float[] yValues = new float[10];

    @Override
    public String toString() {
        String out = this.label;
        DecimalFormat df = new DecimalFormat("##.##");
        int n = this.count;
        for (int i = 0; i < n; i++) {
            out = out + "[" + this.xValues[i] + " , " + df.format((double) this.yValues[i]) + "] ";
        }
        return out;
    }

    public void setLabel(String l) {
        this.label = l;
    }

    public void add(int x, float y) {
        if (this.xValues.length < this.count + 1) {
            this.xValues = Arrays.copyOf(this.xValues, this.xValues.length * 2);
            this.yValues = Arrays.copyOf(this.yValues, this.yValues.length * 2);
        }
        int i = this.count;
        this.xValues[i] = x;
        this.yValues[i] = y;
        this.count = i + 1;
    }

    public float interpolate(float x) {
        // x is compared against the scaled positions, so key 50 corresponds to x 0.5. Dimension 0
        // is the only one that build fits.
        return (float) this.spline.getPos((double) x, 0);
    }

    /**
     * Iterative quicksort of the int keys that keeps the float values in step.
     */
    static class Sorter {
        /**
         * Quicksort with an explicit stack of (high, low) pairs. low is pushed last, so it is
         * popped first, and ranges shorter than two elements are dropped.
         */
        static void sort(int[] arr, float[] values, int l, int h) {
            int[] stack = new int[(arr.length + 10)];
            int top = 0 + 1;
            stack[0] = h;
            int size = top + 1;
            stack[top] = l;
            while (size > 0) {
                int lowSlot = size - 1;
                int low = stack[lowSlot];
                int highSlot = lowSlot - 1;
                int high = stack[highSlot];
                if (low < high) {
                    int p = partition(arr, values, low, high);
                    size = highSlot;
                    if (low < p - 1) {
                        stack[size++] = p - 1;
                        stack[size++] = low;
                    }
                    if (p + 1 < high) {
                        stack[size++] = high;
                        stack[size++] = p + 1;
                    }
                } else {
                    size = highSlot;
                }
            }
        }

        /**
         * Uses the last element as the pivot and moves keys ≤ pivot to the front, returning the
         * pivot's final index. [3,1,2] becomes [1,3,2] and then [1,2,3], returning 1.
         */
        private static int partition(int[] arr, float[] data, int l, int r) {
            int pivot = arr[r];
            int i = l;
            while (l < r) {
                if (arr[l] <= pivot) {
                    swap(arr, data, i, l);
                    i++;
                }
                l++;
            }
            swap(arr, data, i, r);
            return i;
        }

        private static void swap(int[] arr, float[] values, int a, int b) {
            int tmpX = arr[a];
            arr[a] = arr[b];
            arr[b] = tmpX;
            float tmp = values[a];
            values[a] = values[b];
            values[b] = tmp;
        }
    }

    public void build(int curveType) {
        int listSize = this.count;
        if (listSize != 0) {
            Sorter.sort(this.xValues, this.yValues, 0, listSize - 1);
            // Counts adjacent key changes after sorting: keys [0,0,50,100] give 3 distinct
            // positions.
            int distinct = 1;
            for (int i = 1; i < this.count; i++) {
                if (this.xValues[i - 1] != this.xValues[i]) {
                    distinct++;
                }
            }
            double[] posArr = new double[distinct];
            // One column per row, because each key carries a single value.
            double[][] valArr = (double[][]) Array.newInstance(double.class, new int[]{distinct, 1});
            int k = 0;
            // keys are stored in hundredths; a repeated key keeps its first value
            for (int i = 0; i < this.count; i++) {
                if (i <= 0 || this.xValues[i] != this.xValues[i - 1]) {
                    posArr[k] = ((double) this.xValues[i]) * 0.01d;
                    valArr[k][0] = (double) this.yValues[i];
                    k++;
                }
            }
            // curveType is passed straight to CurveFit.get, which selects the interpolation
            // scheme.
            this.spline = CurveFit.get(curveType, posArr, valArr);
        }
    }
}
