package o;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that measure a LayoutValue against constraints tagged with one bound and one
 * dimension.
 */
public final class ResponseCalculator {

    /**
     * Returns the width measured for {@code value} against the given constraints, each used as a minimum width.
     *
     * @param value Target data to measure
     */
    public static int minWidth(ServiceEntity measurer, LayoutValue value, List<GetMetadataResponseEntity> constraints, int width) {
        // Every constraint gets the same bound and dimension. An empty list measures the value
        // with no constraint entries.
        List<BasicResponseEntity> responseEntityList = new ArrayList<>(constraints.size());
        for (GetMetadataResponseEntity input : constraints) {
            responseEntityList.add(new BasicResponseEntity(input, SizeBound.Min, MeasureDimension.Width));
        }
        // The width goes in the fourth argument of the size constraints.
        return measurer.measure(new ValueMeasurable(value, value.getSpec()), responseEntityList, SizeConstraints.create$default(0, 0, 0, width, 7, null)).getWidth();
    }

    /**
     * Returns the height measured for {@code value} against the given constraints, each used as a minimum height.
     *
     * @param value Target data to measure
     */
    public static int minHeight(ServiceEntity measurer, LayoutValue value, List<GetMetadataResponseEntity> constraints, int height) {
        List<BasicResponseEntity> responseEntityList = new ArrayList<>(constraints.size());
        for (GetMetadataResponseEntity input : constraints) {
            responseEntityList.add(new BasicResponseEntity(input, SizeBound.Min, MeasureDimension.Height));
        }
        // The height helpers pass the height as the second argument instead.
        return measurer.measure(new ValueMeasurable(value, value.getSpec()), responseEntityList, SizeConstraints.create$default(0, height, 0, 0, 13, null)).getHeight();
    }

    /**
     * Returns the width measured for {@code value} against the given constraints, each used as a maximum width.
     *
     * @param value Target data to measure
     */
    public static int maxWidth(ServiceEntity measurer, LayoutValue value, List<GetMetadataResponseEntity> constraints, int width) {
        List<BasicResponseEntity> responseEntityList = new ArrayList<>(constraints.size());
        for (GetMetadataResponseEntity input : constraints) {
            responseEntityList.add(new BasicResponseEntity(input, SizeBound.Max, MeasureDimension.Width));
        }
        // Builds the same size constraints as minWidth; only the Max bound on each entry differs.
        return measurer.measure(new ValueMeasurable(value, value.getSpec()), responseEntityList, SizeConstraints.create$default(0, 0, 0, width, 7, null)).getWidth();
    }

    /**
     * Returns the height measured for {@code value} against the given constraints, each used as a maximum height.
     *
     * @param value Target data to measure
     */
    public static int maxHeight(ServiceEntity measurer, LayoutValue value, List<GetMetadataResponseEntity> constraints, int height) {
        List<BasicResponseEntity> responseEntityList = new ArrayList<>(constraints.size());
        for (GetMetadataResponseEntity input : constraints) {
            responseEntityList.add(new BasicResponseEntity(input, SizeBound.Max, MeasureDimension.Height));
        }
        // Builds the same size constraints as minHeight; only the Max bound on each entry differs.
        return measurer.measure(new ValueMeasurable(value, value.getSpec()), responseEntityList, SizeConstraints.create$default(0, height, 0, 0, 13, null)).getHeight();
    }

}
