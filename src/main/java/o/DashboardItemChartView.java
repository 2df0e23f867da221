/*
 * Dashboard tile that draws a chart from a ChartItem through a ChartRenderer2. Each time an item
 * is set, it is copied and the view refreshes: settings are pushed to the renderer, a configurator
 * is installed that styles the chart from the item's colours, text size and padding, and the chart
 * is updated. onDraw then paints the background and border and has the chart draw over them.
 */
package o;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import app.Logger4;

public class DashboardItemChartView extends DashboardItemView {
    private ChartRenderer2 renderer;
    /**
     * Read only when the configurator runs, so a change takes effect at the next refresh.
     */
    public int markerSize = 4;
    public int lineWidth = 3;

    @Override
    protected void setItem(DashboardItem dashboardItem, boolean update, boolean keepTypeId) {
        // The cast gives the argument the static type ChartItem, so this picks the ChartItem
        // overload below instead of calling itself; a non-chart item throws ClassCastException
        // here, outside that overload's try block.
        setItem((ChartItem) dashboardItem, update, keepTypeId);
    }

    public DashboardItemChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DashboardItemChartView(Context context) {
        this(context, null);
    }

    public ChartRenderer2 getRenderer() {
        return this.renderer;
    }

    @Override
    protected void init(AttributeSet attributeSet) {
        // Starts from an empty ChartItem so the casts in refresh and onDraw have an item before
        // any setItem call.
        this.item = new ChartItem();
        this.renderer = new ChartRenderer2(null, null);
        refresh(true);
    }

    /**
     * The order matters: the renderer gets its settings and configurator before updateContent and
     * the chart update use them.
     */
    public void refresh(boolean reload) {
        applyRendererSettings();
        updateContent();
        this.renderer.getChart().update();
    }

    private void applyRendererSettings() {
        this.renderer.setParameter(((ChartItem) this.item).dataType);
        this.renderer.setAxisType(((ChartItem) this.item).axisType);
        this.renderer.setChartType(((ChartItem) this.item).chartType);
        this.renderer.setParameter(((ChartItem) this.item).displayMode);
        this.renderer.setRange(((ChartItem) this.item).range);
        this.renderer.setParameter(((ChartItem) this.item).filter);
        // A new configurator is installed on every refresh; it fetches the item through getItem()
        // at configure time rather than capturing it now.
        this.renderer.setConfigurator(new ChartRenderer2.Configurator() {
            @Override
            public View getView() {
                return DashboardItemChartView.this;
            }

            @Override
            public void configure(ChartStyle style) {
                ChartItem chartItem = (ChartItem) DashboardItemChartView.this.getItem();
                // o.access$300 is resolved by name at runtime
                float textSize = o.access$300.read(chartItem.getTextSize());
                style.setTitleTextSize(textSize);
                style.setTitleColor(chartItem.getTextColor());
                style.setLabelTextSize(textSize);
                style.setLabelColor(chartItem.getTextColor());
                style.setLegendTextSize(textSize);
                style.setBackgroundColor(chartItem.getBackgroundColor());
                style.setMarginsColor(chartItem.getBackgroundColor());
                int margin = (int) o.access$300.read(chartItem.getPadding());
                // The same padding is used for all four margins.
                style.setMargins(new int[]{margin, margin, margin, margin});
                style.setMarkerSize(DashboardItemChartView.this.markerSize);
                style.setLineWidth(DashboardItemChartView.this.lineWidth);
                // Layout types 5100 and 5101 align the chart at the end and 5110 and 5111 centre
                // it; any other type leaves the style's alignment as it was.
                int layoutType = DashboardItemChartView.this.getLayoutType();
                if (layoutType != 5100 && layoutType != 5101) {
                    int currentLayoutType = DashboardItemChartView.this.getLayoutType();
                    if (currentLayoutType == 5110 || currentLayoutType == 5111) {
                        style.setAlignment(ChartStyle.Alignment.AT_CENTER);
                        return;
                    }
                    return;
                }
                style.setAlignment(ChartStyle.Alignment.AT_END);
            }
        });
    }

    /**
     * Any exception is logged with the arguments and swallowed; if it happens after the copy is
     * stored, the view keeps the new item without a refreshed title or chart.
     */
    protected void setItem(ChartItem chartItem, boolean update, boolean keepTypeId) {
        try {
            // Read before the item is replaced so keepTypeId can carry it over: with an old id of
            // 7, a new item of id 3 and keepTypeId true, the copy gets id 7 and the title and paid
            // flag follow 7.
            int typeId = ((ChartItem) this.item).getTypeId();
            this.item = (ChartItem) chartItem.getCopy();
            if (keepTypeId) {
                ((ChartItem) this.item).setTypeId(typeId);
            }
            setTitle(DashboardTitles.INSTANCE.getTitle(((ChartItem) this.item).getTypeId(), true));
            setPaidVersionOnly(PaidFeatures.INSTANCE.isPaidOnly(((ChartItem) this.item).getTypeId()));
            refresh(true);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "DashboardItemChartView", "setItem(" + chartItem + ", " + update + ", " + keepTypeId + ")");
        }
    }

    public void updateLocation(TrackRecord catalog2, Location2 location2) {
        this.renderer.setLocation(catalog2, location2);
    }

    /**
     * Both update methods only forward to the renderer; nothing here calls the chart update or
     * invalidates the view.
     */
    public void updateValue(TrackRecord catalog2, float f) {
        this.renderer.setValue(catalog2, f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is filled only while enabled, but the border and chart are drawn in
        // either state, the chart last so it stays on top.
        if (isEnabled()) {
            canvas.drawColor(((ChartItem) this.item).getBackgroundColor());
        }
        BorderPainter.INSTANCE.draw(this, canvas, ((ChartItem) this.item).getBorderStyle());
        this.renderer.getChart().draw(canvas);
    }
}
