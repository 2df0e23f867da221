package o;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;

import app.ImageLoader;

import com.dradenia.locus.core.R;

/**
 * Big image overview panel.
 * Panel contains Icon image and short description.
 */
public class BigImagePanel {

    private final HostActivity host;

    private final RelativeLayout relativeLayout;
    private final ImageView imageButton;
    private final TextView topText;
    private final TextView bottomText;
    private final ImageView iconView;

    private View.OnClickListener clickListener;

    // tag of the map preview that showMapItem places in the panel
    private String token;

    /**
     * Little static helper for easy panel creating
     */
    public static void create(HostActivity host, ViewGroup viewParent, MapCreator map) {
        // Runs the panel animator on the parent before the panel layout is inflated into it.
        AnimationUtils.animate(viewParent, false);
        // Inflating with a parent attaches the layout to it, so the constructor can find the panel
        // views under viewParent.
        View.inflate(viewParent.getContext(), R.layout.view_panel_big_image_overview, viewParent);
        BigImagePanel bip = new BigImagePanel(host, viewParent);
        bip.setMap(map);
        // Routed through setBottomText so that an empty formatted text hides the bottom line;
        // setMap sets the text without touching visibility.
        bip.setBottomText(ItemFormatter.DEFAULT.format(map, true));
    }

    /**
     * The root must contain relative_layout_overview; all other views are looked up inside it.
     */
    public BigImagePanel(HostActivity host, View root) {
        this.host = host;
        this.relativeLayout = root.findViewById(R.id.relative_layout_overview);
        this.imageButton = relativeLayout.findViewById(R.id.image_button_overview);
        this.topText = relativeLayout.findViewById(R.id.text_view_top);
        this.bottomText = relativeLayout.findViewById(R.id.text_view_bottom);
        this.iconView = relativeLayout.findViewById(R.id.image_view_icon);
        this.clickListener = null;

        // set empty values
        setTopText("");
        setBottomText("");
        setIconVisible(false);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        params.height = height;
        relativeLayout.setLayoutParams(params);
    }

    public void setVisibility(int visibility) {
        relativeLayout.setVisibility(visibility);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        this.relativeLayout.setOnClickListener(clickListener);
    }

    public void setIconUrl(String url) {
        ImageLoader.Companion.get().load(
                url, imageButton, null, 0, 0,
                ImageLoader.Scale.FIT_CROP, false);
    }

    /**
     * A null map is accepted by the id check and falls to the hidden top text.
     */
    public void setMap(MapCreator map) {
        MapProviderRegistry.registry.clearIcon(imageButton, map);

        // fill top and bottom description
        if (map != null && map.getId() >= 1000) {
            topText.setVisibility(View.VISIBLE);
            topText.setText(R.string.user_defined_map);
        } else {
            topText.setVisibility(View.GONE);
        }
        bottomText.setText(ItemFormatter.DEFAULT.format(map, true));
    }

    /**
     * Shows the single item in an embedded map fragment placed inside this panel.
     */
    /** Tags the map preview of {@link #showMapItem} with the token of the item it shows. */
    public void setToken(String token) {
        this.token = token;
    }

    public void showMapItem(final MapItemLayer mapItem) {
        // filter that accepts only the displayed item
        ObjectFilter filter = new ObjectFilter() {
            @Override
            public boolean accept(MapObject obj) {
                // Identity match, so only this exact instance is drawn, not an equal copy.
                return obj == mapItem;
            }

            @Override
            public boolean isAll() {
                return false;
            }
        };
        final MapPreviewFragment mapFragment = new MapPreviewFragment();
        mapFragment.getMapView().addLayer(new MapItemManager());
        mapFragment.getMapView().setFilter(filter);
        // Retained only when a click listener is already set at call time.
        mapFragment.setRetained(clickListener != null);

        // configure map when the fragment is ready
        mapFragment.setReadyCallback(() -> {
            mapFragment.getMapView().getLayers(true).setScale(75, null);
            mapFragment.getMapView().getItemLayer().addItem("temp", mapItem);
            // Top margin is -20 when the item reports a count above zero, otherwise 10.
            float topMargin = 10.0f;
            
            // The listener field is read when the fragment becomes ready, not when showMapItem is
            // called.
            if (clickListener != null) {
                // redirect overview click to the panel listener
                mapFragment.getOverlayView().setOnClickListener(clickListener);
            }
            return kotlin.Unit.INSTANCE;
        });

        // display fragment inside
        FragmentTransaction transaction = host.getSupportFragmentManager().beginTransaction();
        // The panel layout itself is the fragment container.
        transaction.replace(relativeLayout.getId(), mapFragment, token);
        transaction.commit();
    }

    /**
     * Adjust top info text of the panel.
     */
    public void setTopText(CharSequence text) {
        // An empty text hides the line so it takes no space.
        if (StringUtils.isNotEmpty(text)) {
            // show top text
            topText.setVisibility(View.VISIBLE);
            topText.setText(text);
        } else {
            // hide top text
            topText.setVisibility(View.GONE);
        }
    }

    /**
     * Adjust bottom info text of the panel.
     */
    public void setBottomText(CharSequence text) {
        if (StringUtils.isNotEmpty(text)) {
            // show bottom text
            bottomText.setVisibility(View.VISIBLE);
            bottomText.setText(text);
        } else {
            // hide bottom text
            bottomText.setVisibility(View.GONE);
        }
    }

    /**
     * Adjust icon inside
     */
    public void setIconVisible(boolean value) {
        if (value) {
            // add icon to view
            iconView.setVisibility(View.VISIBLE);

            // apply right color to icon
            Context context = iconView.getContext();
            // The icon is tinted with the theme icon colour each time it is shown.
            ColorStateList iconColor = ColorStateList.valueOf(
                    ThemeColors.INSTANCE.getIconColor(context));
            ImageViewCompat.setImageTintList(iconView, iconColor);
        } else {
            // hide icon view
            iconView.setVisibility(View.GONE);
        }
    }
}
