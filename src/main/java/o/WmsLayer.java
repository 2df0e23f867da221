package o;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.Logger4;

/**
 * One layer of a WMS capabilities document; nested Layer elements become child layers, forming a
 * tree. It is filled either from XML by parse() or from binary data by readObject(). The per-layer
 * valid flag is kept apart by store() and restore().
 */
public class WmsLayer extends AbstractParser<WmsService> {

    // log tag
    private static final String TAG = "WmsCapaLayer";

    // parent layer
    private final WmsLayer parent;

    // layer name
    private String name = "";
    // layer title
    private String title = "";
    // layer abstract
    private String description = "";

    // flag if layer is queryable
    private int queryable = 0;
    // flag if layer is opaque
    private int opaque = 0;
    // flag if layer isn't defining subsets
    private int noSubsets = 0;
    // level of given layer
    private int level = 0;

    // layer visibility range (scale hint)
    private double scaleHintMin = 0.0;
    private double scaleHintMax = 0.0;
    // layer geographic bounding box
    private BoundsHolder boundingBox = null;
    // crossing layer bounding boxes
    private final ArrayList<WmsBoundingBox> boundingBoxes = new ArrayList<>();

    // child layers of this layer
    private final List<WmsLayer> childLayers = new ArrayList<>();
    // list of coordinate systems for this layer
    private final List<WmsCrs> crsList = new ArrayList<>();
    // list of styles for this layer
    private final List<StyleParser> styles = new ArrayList<>();

    // flag if layer is valid
    private boolean valid;

    /**
     * @param parent parent {@link WmsService} containing all data.
     * @param parentLayer parent layer
     */
    public WmsLayer(WmsService parent, WmsLayer parentLayer) {
        super(parent);
        this.parent = parentLayer;
        // A new layer starts invalid. It becomes valid only through updateValid(), restore(), or
        // isValid() once it has children and all of them are valid.
        valid = false;
    }

    public WmsLayer(WmsService parent, WmsLayer parentLayer, int queryable,
            int opaque, int noSubsets, int level) {
        this(parent, parentLayer);
        this.queryable = queryable;
        this.opaque = opaque;
        this.noSubsets = noSubsets;
        this.level = level;
    }
    
    @Override
    public void parse(Node nodeLayer) {
		nodeLayer.addNamespace("ows");
		nodeLayer.parse(new Node.NodeHandler() {
            
		    @Override
            public boolean onStartTag(Node cd, String tagName) {
                if ("abstract".equalsIgnoreCase(tagName)) {
                    description = cd.getText();
                    Logger4.d("abstract: "
                            + description);
                } else if ("attribution".equalsIgnoreCase(tagName)) {
                    AbstractParser.Companion.parse(cd,
                            new WmsAttribution(getDocument()));
                } else if ("boundingBox".equalsIgnoreCase(tagName)) {
                    WmsBoundingBox bbox = AbstractParser.Companion.parse(cd,
                            new WmsBoundingBox(getDocument()));
                    if (bbox != null) {
                        boundingBoxes.add(bbox);
                    }
                } else if ("crs".equalsIgnoreCase(tagName)) {
		            WmsCrs crs = AbstractParser.Companion.parse(cd,
                            new WmsCrs(getDocument()));
                    if (crs != null) {
                        addCrs(crs);
                    }
                } else if ("EX_GeographicBoundingBox".equalsIgnoreCase(tagName)) {
		            readGeographicBoundingBox(cd);
                } else if ("LatLonBoundingBox".equalsIgnoreCase(tagName)) {
                    // LatLonBoundingBox is taken without a range check and replaces any earlier
                    // box. Whichever comes last wins, this or an accepted
                    // EX_GeographicBoundingBox.
                    double minLon = NumberParser.INSTANCE.parseDouble(
                            cd.attribute("minx"));
                    double minLat = NumberParser.INSTANCE.parseDouble(
                            cd.attribute("miny"));
                    double maxLon = NumberParser.INSTANCE.parseDouble(
                            cd.attribute("maxx"));
                    double maxLat = NumberParser.INSTANCE.parseDouble(
                            cd.attribute("maxy"));
                    boundingBox = new BoundsHolder(minLon, minLat, maxLon, maxLat);
                } else if ("layer".equalsIgnoreCase(tagName)) {
                    // A nested Layer gets its flags from its own attributes and sits one level
                    // deeper; e.g. a child of a level-1 layer gets level 2.
                    WmsService parser = getDocument();
                    int queryable = NumberParser.INSTANCE.parseInt(
                            cd.attribute("queryable"));
                    int opaque = NumberParser.INSTANCE.parseInt(
                            cd.attribute("opaque"));
                    int subset = NumberParser.INSTANCE.parseInt(
                            cd.attribute("noSubsets"));
                    WmsLayer lyObj = new WmsLayer(parser, WmsLayer.this, queryable,
                            opaque, subset, level + 1);

		            lyObj.parse(cd);
                    if (lyObj.canStore()) {
                        childLayers.add(lyObj);
                    }
                } else if ("name".equalsIgnoreCase(tagName)) {
		            name = cd.getText();
                } else if ("srs".equalsIgnoreCase(tagName)) {
                    // SRS values are separated by spaces
                    String content = cd
                            .getText();
                    try {
                        // Tokens are split on single spaces after trimming. An exception on one
                        // token skips the remaining tokens, but CRS already added stay.
                        for (String _srs : StringSplitter.split(content.trim(), " ")) {
                            WmsCrs crs = new WmsCrs(getDocument());
                            crs.parseCode(_srs);
                            addCrs(crs);
                        }
                    } catch (java.lang.Exception e) {
                        Logger4.e(e, TAG, "parseSrs:" + content);
                    }
		        } else if ("style".equalsIgnoreCase(tagName)) {
                    StyleParser style = AbstractParser.Companion.parse(cd,
                            new StyleParser(getDocument()));
                    if (style != null) {
                        styles.add(style);
                    }
                } else if ("title".equalsIgnoreCase(tagName)) {
                    title = cd.getText();
                    Logger4.d("title: "
                            + title);
                } else if ("scaleHint".equalsIgnoreCase(tagName)) {
                    scaleHintMin = NumberParser.INSTANCE.parseDouble(cd.attribute("min"));
                    scaleHintMax = NumberParser.INSTANCE.parseDouble(cd.attribute("max"));
                }
                return true;
            }

            @Override
            public boolean onEndTag(Node cd, String tagName) {
		        // Returns false only when a Layer element closes, marking the end of this layer's
		        // content.
		        return (tagName.equalsIgnoreCase("Layer") == false);
		    }

            @Override
            public void onFinish(boolean z) {
            }
        });
	}

    private void readGeographicBoundingBox(Node nodeBbox) {
        nodeBbox.parse(new Node.NodeHandler() {

            final BoundsHolder bbox = new BoundsHolder();

            @Override
            public boolean onStartTag(Node cd, String tagName) {
                if (tagName.equalsIgnoreCase("westBoundLongitude")) {
                    bbox.left = NumberParser.INSTANCE.parseDouble(cd.getText());
                } else if (tagName.equalsIgnoreCase("eastBoundLongitude")) {
                    bbox.right = NumberParser.INSTANCE
                            .parseDouble(cd.getText());
                } else if (tagName.equalsIgnoreCase("southBoundLatitude")) {
                    bbox.bottom = NumberParser.INSTANCE.parseDouble(cd.getText());
                } else if (tagName.equalsIgnoreCase("northBoundLatitude")) {
                    bbox.top = NumberParser.INSTANCE.parseDouble(cd.getText());
                }
                return true;
            }

            @Override
            public boolean onEndTag(Node node, String tagName) {
                if (tagName.equalsIgnoreCase("EX_GeographicBoundingBox")) {
                    // check for correct values, use 0 as minimum, and 360/180
                    // as maximum
                    double scaleX = bbox.width();
                    double scaleY = java.lang.Math.abs(bbox.height());
                    // Width must lie in (0, 360] and absolute height in (0, 180]. A rejected box
                    // leaves any earlier bounding box untouched.
                    if (scaleX > 0.0 && scaleX <= 360.0 && scaleY > 0.0 && scaleY <= 180.0) {
                        bbox.sort();
                        boundingBox = bbox;
                    } else {
                        Logger4.w(TAG, "parseExGeographicBoundingBox(), invalid parsed rectangle: "
                                        + bbox);
                    }
                    // and finish
                    return false;
                }
                return true;
            }

            @Override
            public void onFinish(boolean z) {
            }
        });
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @return level of given layer
     */
    public int getLevel() {
        return this.level;
    }

    /**
     * @return parent layer
     */
    public WmsLayer getParent() {
        return this.parent;
    }

    /**
     * @return true if all child layers are valid and this layer is valid
     */
    public boolean isValid() {
        // A layer with children is valid only when every child is valid, and this call then sets
        // its own flag to true. A leaf reports its stored flag. A false result here never clears a
        // flag set earlier.
        for (int i = 0; i < childLayers.size(); i++) {
            if (!childLayers.get(i).isValid())
                return false;
        }
        if (childLayers.size() > 0)
            valid = true;
        return valid;
    }

    /**
     * Update valid values for all layers that is behind called layer.
     * @param isFirstLayer requested valid state
     * @param supportedCrs current CRS
     */
    public void updateValid(boolean isFirstLayer, WmsCrs supportedCrs) {
        // update
        this.valid = isFirstLayer && isCrsSupported(supportedCrs);

        // update on children
        for (int i = 0; i < childLayers.size(); i++) {
            // Every descendant receives the same requested state, but each ANDs it with its own
            // CRS support, which also counts CRS declared on ancestors.
            childLayers.get(i).updateValid(isFirstLayer, supportedCrs);
        }
    }

    /**
     * gets the Names for given CRS
     * 
     * @return String[] {names, styles}
     */
    public String[] getNamesForCrs(WmsCrs supportedCrs, boolean onlyQueryable) {
        // for subset without child layers
        if (valid && name.length() > 0 && childLayers.size() == 0) {
            // Only a valid, named leaf contributes. When only queryable layers are requested, a
            // leaf without queryable 1 yields empty strings, which the parent skips.
            if (onlyQueryable && queryable != 1)
                return new String[] {
                        "", ""
                };
            if (isCrsSupported(supportedCrs)) {
                String style = findStyleName();
                return new String[] {
                        name, style != null ? style : ""
                };
            }
        } else { // for Layer/composition
            // A layer with children ignores its own name and joins child results with commas.
            // Names and styles stay aligned by position; e.g. children {"a", ""} and {"b", "s"}
            // give {"a,b", ",s"}.
            String[] laNames = new String[] {
                    "", ""
            };
            for (int i = 0; i < childLayers.size(); i++) {
                String[] childNames = childLayers.get(i).getNamesForCrs(
                        supportedCrs, onlyQueryable);
                if (childNames[0].length() != 0) {
                    if (laNames[0].length() > 0) {
                        laNames[0] += ",";
                        laNames[1] += ",";
                    }
                    laNames[0] += childNames[0];
                    laNames[1] += childNames[1];
                }
            }
            return laNames;
        }
        // Reached by a valid, named leaf whose CRS is supported neither here nor on any ancestor.
        return new String[] {
                "", ""
        };
    }

    /**
     * Check if we have any queryable layer in structure.
     * @return flag if we have queryable layer or not
     */
    public boolean hasQueryableLayer() {
        // before checking children, check if we are queryable
        if (queryable == 1) {
            return true;
        }

        // check children
        for (WmsLayer lChild : childLayers) {
            if (lChild.hasQueryableLayer()) {
                return true;
            }
        }

        // no queryable layer
        return false;
    }

    /**
     * Retrieves bounding rectangle of this layer, its children or its
     * bounding boxes.
     * 
     * @return bounding rectangle
     */
    public BoundsHolder getBoundingBox() {
        // check layer itself
        if (boundingBox != null)
            return new BoundsHolder(boundingBox);

        // check child layers
        int size = childLayers.size();
        // Without an own geographic box, the first child yielding any box wins, searched
        // depth-first. This layer's CRS-specific boxes below are used only after that.
        for (int i = 0; i < size; i++) {
            BoundsHolder bbox = childLayers.get(i).getBoundingBox();
            if (bbox != null)
                return bbox;
        }
        // check Latitude/Longitude
        for (int i = 0; i < boundingBoxes.size(); i++) {
            BoundsHolder bboxLatLon = boundingBoxes.get(i).toBounds();
            if (bboxLatLon != null) {
                Logger4.d("getBBox(), using: "
                        + boundingBoxes.get(i) + ", in LatLon: " + bboxLatLon);
                return bboxLatLon;
            }
        }
        // nothing
        return null;
    }

    /**
     * Returns the first box whose CRS code matches. This layer's boxes are checked before
     * children, depth-first; null if none match.
     */
    public WmsBoundingBox findBoundingBox(int crsRequested) {
        // check Latitude/Longitude
        for (WmsBoundingBox bbox : boundingBoxes) {
            if (bbox.getCrs().getEpsg() == crsRequested) {
                return bbox;
            }
        }
        // check children
        int size = childLayers.size();
        for (int i = 0; i < size; i++) {
            WmsBoundingBox bbox = childLayers.get(i).findBoundingBox(crsRequested);
            if (bbox != null)
                return bbox;
        }
        // nothing
        return null;
    }

    /**
     * Print current layer to text.
     * @return text of current layer
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        HtmlWriter de = new HtmlWriter(sb);

        // write header
        sb.append("<font color=\"black\"><table width=\"100%\">");

        // prepare header object
        de.beginTable();

        // detail datas
        addDetail(de, com.dradenia.locus.core.R.string.name, title);
        addDetail(de, com.dradenia.locus.core.R.string.description, description);

        // finalize table
        de.endTable();

        // styles
        List<String> styles = new ArrayList<>();
        // Legend images come from this layer and all descendants. The CRS list below comes from
        // this layer and its ancestors (mode 1).
        collectStyleIcons(styles);
        if (styles.size() > 0) {
            de.addDivider(1);
            for (int i = 0; i < styles.size(); i++) {
                de.addCenteredRow(styles.get(i));
            }
        }

        // supported CRS
        de.addDivider(1);
        de.addCenteredRow(ResourceUtils.getString(com.dradenia.locus.core.R.string.supported_coordinate_systems));
        List<WmsCrs> crss = new ArrayList<>();
        collectCrs(crss, 1);
        // Collections.sort needs WmsCrs to be Comparable.
        Collections.sort(crss);

        StringBuilder coordsString = new StringBuilder();
        for (int i = 0; i < crss.size(); i++) {
            if (i != 0) {
                coordsString.append(", ");
            }
            coordsString.append(crss.get(i).getText());
        }
        de.addCenteredRow(coordsString.toString());

        // close table
        sb.append("</table></font>");

        return sb.toString();
    }

    private void addDetail(HtmlWriter de, int titleId, String value) {
        if (value != null && value.length() > 0)
            de.addRow(ResourceUtils.getString(titleId), value);
    }

    /**
     * @return the stylename to the layer, we only find a name if we found
     *         alternative styles
     */
    private String findStyleName() {
        // A style name is returned only when this layer has more than one style. If several styles
        // exist but none is named, the parent's lookup applies under the same more-than-one rule.
        if (styles.size() <= 1)
            return "";
        // check our styles for name
        for (StyleParser style : styles) {
            if (style.getName().length() > 0)
                return style.getName();
        }
        // check parent for name
        if (parent != null)
            return parent.findStyleName();

        return "";
    }

    private void collectStyleIcons(List<String> styleList) {
        // fill own styles
        if (this.styles != null) {
            for (int i = 0; i < this.styles.size(); i++) {
                styleList.add("<img src=\"" + styles.get(i).getUrl() + "\">");
            }
        }

        // fill child styles
        for (int i = 0; i < childLayers.size(); i++) {
            childLayers.get(i).collectStyleIcons(styleList);
        }
    }

    /**
     * Add layers for this layer and all children to data list.
     * @param data data set
     * @param supportedCrs current CRS to support
     */
    public void addInfoItems(List<SpinnerItem> data, WmsCrs supportedCrs,
            String rootLayerName) {
        // add my own layer
        SpinnerItem item = buildInfoItem(supportedCrs, rootLayerName);
        // Items are appended in pre-order. Each child receives this layer's title as the name its
        // own title is compared against.
        data.add(item);

        // add children layers
        for (int i = 0; i < childLayers.size(); i++) {
            childLayers.get(i).addInfoItems(data, supportedCrs, title);
        }
    }

    /**
     * Add information about layer to prepared set.
     * @param supportedCrs current CRS to support
     * @return prepared item
     */
    private SpinnerItem buildInfoItem(WmsCrs supportedCrs, String rootLayerName) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // add padding
        for (int i = 0; i < level-1; i++) {
            // Two spaces for each level beyond the first; e.g. level 3 gets four spaces, followed
            // by the arrow added for any level above 0.
            ssb.append("  ");
        }
        // add arrow
        if (level > 0) {
            IconSpans.INSTANCE.addIcon(ssb, com.dradenia.locus.core.R.drawable.ic_arrow_simple_right);
        }

        // add layer title, if defined
        String disName = title;
        // A title equal to the parent's title would repeat it, so the description is shown instead
        // when it is not empty.
        if (rootLayerName.length() != 0 && rootLayerName.equals(disName)) {
            disName = (description.length() > 0) ? description : title;
        }
        if (disName == null) {
            disName = "";
        }
        ssb.append("  ");

        // for queryable
        if (queryable == 1) {
            IconSpans.INSTANCE.addIcon(ssb, com.dradenia.locus.core.R.drawable.ic_info);
            ssb.append(" ");
        }
        // top levels get styled text
        if (level <= 1) {
            SpanUtils.INSTANCE.append(ssb, disName, 1f, 1, 0);
        } else {
            ssb.append(disName);
        }

        // store to item
        SpinnerItem item = new SpinnerItem(0L);
        item.setTitle((java.lang.Object) ssb);
        item.setTag(this);

        // mark state of the item
        item.setEnabled(isCrsSupported(supportedCrs));
        item.setCheckable(true);
        // isValid() may set this layer's flag to true as a side effect when it has children that
        // are all valid.
        item.setChecked(isValid());

        return item;
    }

    /**
     * Ads new coordinate system to system list. If system already exists in
     * this, no new system is added.
     * 
     * @param crsItem
     *            validated CRS item with correct coordinate ID and name
     */
    private void addCrs(WmsCrs crsItem) {
        // be sure we have a valid CRS
        if (crsItem == null) {
            return;
        }

        // CRS 5514 is added only if its support is enabled
        if (crsItem.getEpsg() == 5514
                && !ResourceUtils.getBool(com.dradenia.locus.core.R.bool.param_map_wms_support_5514)) {
            Logger4.d("addNewCrs(" + crsItem + "), CRS 5514 not supported");
            return;
        }

        // be also assured, that for given id of CRS is
        // no other CRS already defined and don't duplicate it
        if (findCrs(crsItem.getEpsg()) == null) {
            // The first CRS with a given code is kept; later entries with the same code are
            // dropped, even if their names differ.
            crsList.add(crsItem);
        }
    }

    /**
     * Search for coordinate system with given ID in current parsed data.
     * 
     * @param id
     *            system ID to search for
     * @return instance of found CRS or null
     */
    public WmsCrs findCrs(long id) {
        for (WmsCrs crs : crsList) {
            if (crs.getEpsg() == id) {
                return crs;
            }
        }
        return null;
    }

    /**
     * Test if current layer from current supported CRS is usable.
     * @param supportedCrs supported CRS
     * @return if this and parent contain supported CRS, else return false
     */
    private boolean isCrsSupported(WmsCrs supportedCrs) {
        if (supportedCrs == null)
            return false;
        return isCrsSupported(supportedCrs.getEpsg());
    }

    /**
     * Test if current requested CRS is usable in current layer.
     * @param requestedCrsId requested CRS ID
     * @return if CRS support requested CRS
     */
    private boolean isCrsSupported(long requestedCrsId) {
        // check current list of CRS
        WmsCrs scrs = findCrs(requestedCrsId);
        // success?
        if (scrs != null) {
            // Not found here, so the parent chain is searched; a CRS declared on any ancestor
            // counts as supported here.
            return true;
        }

        // try related parent
        return (parent != null) && parent.isCrsSupported(requestedCrsId);
    }

    /**
     * Get all supported CRS for current WMS layer.
     * @param crsList list where to add supported ones
     */
    public void collectCrs(List<WmsCrs> crsList, int mode) {
        // add CRS list
        for (int i = 0; i < this.crsList.size(); i++) {
            if (!crsList.contains(this.crsList.get(i)))
                crsList.add(this.crsList.get(i));
        }

        // Mode 0 adds CRS from all descendants, mode 1 from all ancestors; any other value
        // collects only this layer. Duplicates are skipped through contains(), so WmsCrs.equals
        // decides.
        switch (mode) {
            // all CRS from this and children
            case 0:
                for (int i = 0; i < childLayers.size(); i++) {
                    childLayers.get(i).collectCrs(crsList, mode);
                }
                break;

            // all CRS from this and parent
            case 1:
                if (parent != null)
                    parent.collectCrs(crsList, mode);
                break;
        }
    }

    /**
     * Store valid state of current layer and its children.
     * @param to output object
     */
    public void store(ProtoOutput to) {
        try {
            // One boolean per layer in pre-order: this layer, then each child subtree. restore()
            // reads in the same order and assumes the same tree shape; with a differently shaped
            // tree the flags land on other layers. An exception stops writing and leaves the
            // output shorter than the tree.
            to.writeBoolean(valid);
            // forward to child layers
            for (int i = 0; i < childLayers.size(); i++) {
                childLayers.get(i).store(to);
            }
        } catch (java.lang.Exception e) {
            Logger4.e(e, TAG, "storeLayer(" + to + ")");
        }
    }

    /**
     * Restores valid state of given layer and its children.
     * @param from input object
     */
    public static void restore(WmsLayer layer, ProtoInput from) {
        try {
            // An exception aborts the rest of the walk; layers not yet reached keep their current
            // flag.
            layer.valid = from.readBoolean();
            // go to child layers
            for (int i = 0; i < layer.childLayers.size(); i++) {
                restore(layer.childLayers.get(i), from);
            }
        } catch (java.lang.Exception e) {
            Logger4.e(e, TAG, "restoreLayer(" + from + ")");
        }
    }

    @Override
    protected void readObject(int version, ByteReader in) {
        // Read order must mirror writeObject field by field. Older data is told apart only by the
        // version number, so a layout change here needs the matching change there and in
        // getVersion().
        name = in.readString();
        title = in.readString();
        description = in.readString();
        queryable = in.readInt();
        opaque = in.readInt();
        noSubsets = in.readInt();
        level = in.readInt();

        // scale hints
        scaleHintMin = in.readDouble();
        scaleHintMax = in.readDouble();

        // bounding box
        if (in.readBoolean()) {
            // The four doubles are passed in the order writeObject stores them: left, top, right,
            // bottom. A stored box with zero width or zero height is dropped.
            boundingBox = new BoundsHolder(in.readDouble(), in
                    .readDouble(), in.readDouble(), in.readDouble());
            if (boundingBox.width() == 0.0 || boundingBox.height() == 0.0) {
                Logger4.d("readObject(), invalid BBox removed");
                boundingBox = null;
            }
        }

        // child layers
        {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                WmsLayer layer = new WmsLayer(getDocument(), this);
                // Children get this layer as parent; their level comes from the stored data, not
                // from this layer's level.
                layer.read(in);

                childLayers.add(layer);
            }
        }

        // supported CRS
        {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                WmsCrs item = new WmsCrs(getDocument());
                // Codes were written as longs and are narrowed to int here; names are rebuilt as
                // "EPSG:" plus the code. When version is above 0, this list is replaced below.
                item.setEpsg((int) in.readLong());
                item.setText("EPSG:" + item.getEpsg());

                crsList.add(item);
            }
        }

        // styles
        {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                StyleParser item = new StyleParser(getDocument());
                item.read(in);

                styles.add(item);
            }
        }

        // reload CRS, but only if we are on correct version
        if (version > 0) {
            // From version 1 on, a second CRS list with stored names supersedes the first. Unlike
            // the first list, these entries pass through addCrs, so duplicate codes and a disabled
            // 5514 are dropped.
            crsList.clear();

            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                WmsCrs item = new WmsCrs(getDocument());
                item.setEpsg(in.readInt());
                item.setText(in.readString());

                // since version 3 all stored CRS are used, older versions
                // use only the valid ones
                if ((version >= 3) || item.isValid()) {
                    addCrs(item);
                }
            }
        }

        // BoundingBoxes
        if (version >= 2) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                WmsBoundingBox item = new WmsBoundingBox(getDocument());
                item.read(in);
                // Before version 3 only boxes reporting isValid() are kept; from version 3 every
                // stored box is kept.
                if (version >= 3) {
                    boundingBoxes.add(item);
                } else {
                    // only add correct values
                    if (item.isValid()) {
                        boundingBoxes.add(item);
                    }
                }
            }
        }
    }

    @Override
    protected void writeObject(ByteWriter ot) {
        ot.writeString(name);
        ot.writeString(title);
        ot.writeString(description);
        ot.writeInt(queryable);
        ot.writeInt(opaque);
        ot.writeInt(noSubsets);
        ot.writeInt(level);

        // scale hints
        ot.writeDouble(scaleHintMin);
        ot.writeDouble(scaleHintMax);

        // bounding box
        if (boundingBox == null) {
            ot.writeBoolean(false);
        } else {
            ot.writeBoolean(true);
            ot.writeDouble(boundingBox.left);
            ot.writeDouble(boundingBox.top);
            ot.writeDouble(boundingBox.right);
            ot.writeDouble(boundingBox.bottom);
        }

        // child layers
        ot.writeInt(childLayers.size());
        for (WmsLayer layer : childLayers) {
            ot.writeStorable(layer);
        }

        // supported CRS
        ot.writeInt(crsList.size());
        int size = crsList.size();
        for (int i = 0; i < size; i++) {
            // Codes go out as longs and are read back with an int cast. The same list is written
            // again with names below, and readers of version 1 and later use that copy.
            ot.writeLong(crsList.get(i).getEpsg());
        }

        // styles
        ot.writeInt(styles.size());
        for (StyleParser item : styles) {
            ot.writeStorable(item);
        }

        // CRS with names
        {
            ot.writeInt(crsList.size());
            size = crsList.size();
            for (int i = 0; i < size; i++) {
                WmsCrs crs = crsList.get(i);
                ot.writeInt(crs.getEpsg());
                ot.writeString(crs.getText());
            }
        }

        // Latitude/Longitude BoundingBoxes
        {
            ot.writeInt(boundingBoxes.size());
            for (WmsBoundingBox item : boundingBoxes) {
                ot.writeStorable(item);
            }
        }
    }

    public boolean canStore() {
        return true;
    }

    @Override
    protected int getVersion() {
        // Version 3 restores stored CRS and bounding boxes without validity filtering; readObject
        // still accepts versions 0 to 2.
        return 3;
    }
}
