/*
 * Holds integer tables of attribute ids, each paired with named index constants that give a
 * position inside the table of the same prefix. Code reading one attribute takes the array, say
 * MapAttrs, and uses MapAttrs_mapType (0) or MapAttrs_uiMapToolbar (15) as the offset. The two
 * kinds of member only agree as long as each index stays below its array's length.
 */
package unnamed;

public final class ResourceIds {
    /**
     * Index constants come first, sorted by name rather than by value, so their listing order says
     * nothing about array order; the arrays follow after them.
     */
    public static final class Styleable {
        /**
         * The eight AppsCustomizePagedView indices cover 0 to 7 with none repeated; widgetCountX,
         * for example, is 4 and picks 2130771974, the fifth entry of that array.
         */
        public static final int AppsCustomizePagedView_clingFocusedX = 6;
        public static final int AppsCustomizePagedView_clingFocusedY = 7;
        public static final int AppsCustomizePagedView_maxAppCellCountX = 0;
        public static final int AppsCustomizePagedView_maxAppCellCountY = 1;
        public static final int AppsCustomizePagedView_widgetCellHeightGap = 3;
        public static final int AppsCustomizePagedView_widgetCellWidthGap = 2;
        public static final int AppsCustomizePagedView_widgetCountX = 4;
        public static final int AppsCustomizePagedView_widgetCountY = 5;
        /**
         * A prefix whose indices run 0 to n-1 matches an array of n entries, as with
         * AspectRatioImageView's three indices and three ids.
         */
        public static final int AspectRatioImageView_aspectRatio = 0;
        public static final int AspectRatioImageView_aspectRatioEnabled = 1;
        public static final int AspectRatioImageView_dominantMeasurement = 2;
        /**
         * CellLayout's fields are listed by name, not value: cellHeight (1) comes before cellWidth
         * (0), and maxGap is 4, the last of five slots.
         */
        public static final int CellLayout_cellHeight = 1;
        public static final int CellLayout_cellWidth = 0;
        public static final int CellLayout_heightGap = 3;
        public static final int CellLayout_maxGap = 4;
        public static final int CellLayout_widthGap = 2;
        public static final int CircleButton_cb_color = 0;
        public static final int CircleButton_cb_pressed_ring_width = 1;
        public static final int Cling_drawIdentifier = 0;
        public static final int DrawableStateProxyView_sourceViewId = 0;
        public static final int Extra_key = 0;
        public static final int Extra_value = 1;
        /**
         * Favorite has eleven indices, 0 to 10, matching the eleven ids of the Favorite array;
         * uri, at 10, is its last slot.
         */
        public static final int Favorite_className = 0;
        public static final int Favorite_container = 2;
        public static final int Favorite_favor_icon = 8;
        public static final int Favorite_favor_title = 9;
        public static final int Favorite_packageName = 1;
        public static final int Favorite_screen = 3;
        public static final int Favorite_spanX = 6;
        public static final int Favorite_spanY = 7;
        public static final int Favorite_uri = 10;
        public static final int Favorite_x = 4;
        public static final int Favorite_y = 5;
        /**
         * FlowLayout_LayoutParams and FlowLayout are separate arrays, so
         * FlowLayout_LayoutParams_android_layout_gravity and FlowLayout_android_gravity are both 0
         * yet pick different ids: 16842931 and 16842927.
         */
        public static final int FlowLayout_LayoutParams_android_layout_gravity = 0;
        public static final int FlowLayout_LayoutParams_layout_newLine = 1;
        public static final int FlowLayout_LayoutParams_layout_weight = 2;
        public static final int FlowLayout_android_gravity = 0;
        public static final int FlowLayout_android_orientation = 1;
        public static final int FlowLayout_debugDraw = 3;
        public static final int FlowLayout_layoutDirection = 2;
        public static final int FlowLayout_weightDefault = 4;
        public static final int GestureLayout_edgeBottom = 3;
        public static final int GestureLayout_edgeLeft = 0;
        public static final int GestureLayout_edgeRight = 1;
        public static final int GestureLayout_edgeTop = 2;
        public static final int GridItemImageView_ratio = 0;
        public static final int HandleView_direction = 0;
        public static final int HolographicLinearLayout_sourceImageViewId = 0;
        /**
         * Hotseat's two ids are the same values as Workspace's entries at positions 1 and 2. So
         * Hotseat_cellCountX (0) and Workspace_cellCountX (1) resolve to one id, as do the two
         * cellCountY constants.
         */
        public static final int Hotseat_cellCountX = 0;
        public static final int Hotseat_cellCountY = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /**
         * MapAttrs is the largest table, with sixteen ids. mapType sits at 0 and the camera values
         * at 1 to 5, while uiMapToolbar is 15, the last slot, though by name order it is listed
         * between uiCompass and uiRotateGestures.
         */
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        /**
         * NumberProgressBar's ten indices span 0 to 9 against ten ids; progress is 0 and max is 1,
         * so a lookup of max reads 2130772034.
         */
        public static final int NumberProgressBar_max = 1;
        public static final int NumberProgressBar_progress = 0;
        public static final int NumberProgressBar_progress_reached_bar_height = 4;
        public static final int NumberProgressBar_progress_reached_color = 3;
        public static final int NumberProgressBar_progress_text_color = 7;
        public static final int NumberProgressBar_progress_text_offset = 8;
        public static final int NumberProgressBar_progress_text_size = 6;
        public static final int NumberProgressBar_progress_text_visibility = 9;
        public static final int NumberProgressBar_progress_unreached_bar_height = 5;
        public static final int NumberProgressBar_progress_unreached_color = 2;
        public static final int PagedView_pageLayoutHeightGap = 1;
        public static final int PagedView_pageLayoutPaddingBottom = 3;
        public static final int PagedView_pageLayoutPaddingLeft = 4;
        public static final int PagedView_pageLayoutPaddingRight = 5;
        public static final int PagedView_pageLayoutPaddingTop = 2;
        public static final int PagedView_pageLayoutWidthGap = 0;
        public static final int PagedView_pageSpacing = 6;
        public static final int PagedView_scrollIndicatorPaddingLeft = 7;
        public static final int PagedView_scrollIndicatorPaddingRight = 8;
        /**
         * StrokedTextView uses three slots, 0 to 2, for its three ids.
         */
        public static final int StrokedTextView_sstrokeColor = 0;
        public static final int StrokedTextView_sstrokeTextColor = 1;
        public static final int StrokedTextView_sstrokeWidth = 2;
        /**
         * SwipeBackLayout's five indices, 0 to 4, line up with five ids; edge_size comes first at
         * 0 and shadow_bottom last at 4.
         */
        public static final int SwipeBackLayout_edge_flag = 1;
        public static final int SwipeBackLayout_edge_size = 0;
        public static final int SwipeBackLayout_shadow_bottom = 4;
        public static final int SwipeBackLayout_shadow_left = 2;
        public static final int SwipeBackLayout_shadow_right = 3;
        /**
         * Themes holds a single id, so its only valid index is 0.
         */
        public static final int Themes_numberProgressBarStyle = 0;
        public static final int Workspace_cellCountX = 1;
        public static final int Workspace_cellCountY = 2;
        public static final int Workspace_defaultScreen = 0;
        /**
         * Each array lists ids in the order its index constants number them;
         * AppsCustomizePagedView[6] is 2130771976, read through clingFocusedX.
         */
        public static final int[] AppsCustomizePagedView = {2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977};
        public static final int[] AspectRatioImageView = {2130771978, 2130771979, 2130771980};
        public static final int[] CellLayout = {2130771981, 2130771982, 2130771983, 2130771984, 2130771985};
        public static final int[] CircleButton = {2130771986, 2130771987};
        public static final int[] Cling = {2130771988};
        /**
         * CustomClingText and CustomClingTitleText are empty and have no index constants, so any
         * subscript into them throws ArrayIndexOutOfBoundsException.
         */
        public static final int[] CustomClingText = new int[0];
        public static final int[] CustomClingTitleText = new int[0];
        public static final int[] DrawableStateProxyView = {2130771989};
        public static final int[] Extra = {2130771990, 2130771991};
        public static final int[] Favorite = {2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002};
        /**
         * The first two FlowLayout ids, and the first FlowLayout_LayoutParams id, lie in a far
         * lower range than the other ids in this class. FlowLayout_android_gravity (0) and
         * FlowLayout_android_orientation (1) point at them.
         */
        public static final int[] FlowLayout = {16842927, 16842948, 2130772003, 2130772004, 2130772005};
        public static final int[] FlowLayout_LayoutParams = {16842931, 2130772006, 2130772007};
        public static final int[] GestureLayout = {2130772008, 2130772009, 2130772010, 2130772011};
        public static final int[] GridItemImageView = {2130772012};
        /**
         * HandleView's one id, 2130771969, is smaller than every other id in the high range used
         * by these arrays.
         */
        public static final int[] HandleView = {2130771969};
        public static final int[] HolographicLinearLayout = {2130772013};
        public static final int[] Hotseat = {2130772062, 2130772063};
        public static final int[] LoadingImageView = {2130772014, 2130772015, 2130772016};
        public static final int[] MapAttrs = {2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032};
        public static final int[] NumberProgressBar = {2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042};
        public static final int[] PagedView = {2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051};
        public static final int[] StrokedTextView = {2130772052, 2130772053, 2130772054};
        public static final int[] SwipeBackLayout = {2130772055, 2130772056, 2130772057, 2130772058, 2130772059};
        public static final int[] Themes = {2130772060};
        /**
         * Workspace_defaultScreen (0) reads 2130772061; the cell count indices 1 and 2 read the
         * same ids that Hotseat holds.
         */
        public static final int[] Workspace = {2130772061, 2130772062, 2130772063};
    }
}
