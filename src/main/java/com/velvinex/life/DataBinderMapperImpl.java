/*
 * Picks the generated data-binding class for an inflated layout. INTERNAL_LAYOUT_ID_LOOKUP turns
 * an R.layout id into a local number from 1 to 9. The switch in getDataBinder turns that number
 * into a binding after checking the root view's tag. LayoutIdLookup maps the same tag strings back
 * to R.layout ids, and BrIdLookup names binding variable ids. collectDependencies lists the base
 * adapters mapper as the one other mapper this one depends on.
 */
package com.velvinex.life;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brirotro.sdk.databinding.DashBoardScreenBinding;
import com.brirotro.sdk.databinding.HelpFragmentBindingImpl;
import com.brirotro.sdk.databinding.HomeFragmentBindingImpl;
import com.brirotro.sdk.databinding.HomeHeaderFragmentBindingImpl;
import com.brirotro.sdk.databinding.LoginScreenBindingImpl;
import com.brirotro.sdk.databinding.MenuScreenBindingImpl;
import com.brirotro.sdk.databinding.MonitoringStatusBindingImpl;
import com.brirotro.sdk.databinding.PastMonitoringsBindingImpl;
import com.brirotro.sdk.databinding.PersonalDetailsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vigo.life.android.R;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The static block and the switch write the numbers 1 to 9 directly instead of using these
     * constants, so any change must keep all three in step.
     */
    private static final int LAYOUT_ACTIVITYDASHBOARDSCREEN = 1;
    private static final int LAYOUT_FRAGMENTCLINICALPROFILE = 2;
    private static final int LAYOUT_FRAGMENTHELP = 3;
    private static final int LAYOUT_FRAGMENTHOME = 4;
    private static final int LAYOUT_FRAGMENTHOMEHEADER = 5;
    private static final int LAYOUT_FRAGMENTMENUVIGOLIFE = 6;
    private static final int LAYOUT_FRAGMENTMONITORINGSTATUS = 7;
    private static final int LAYOUT_FRAGMENTPASTMONITORINGS = 8;
    private static final int LAYOUT_LOGINSCREEN = 9;

    /**
     * SparseIntArray.get returns 0 for a missing key, which is why a local number of 0 or less
     * means the layout is not one of these nine.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dash_board_screen, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_clinical_profile, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_help, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_header, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_menu_vigo_life, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_monitoring_status, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_past_monitorings, 8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_screen, 9);
    }

    @Override
    public String convertBrIdToString(int i) {
        // Returns null for any id other than 0, 1 or 2.
        return BrIdLookup.names.get(i);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Sized for the single mapper it holds.
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public int getLayoutId(String str) {
        // Null and unknown tags both give 0, so callers cannot tell them apart.
        if (str == null) {
            return 0;
        }
        Integer num = LayoutIdLookup.layoutIds.get(str);
        return num != null ? num.intValue() : 0;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] viewArr, int i) {
        // This overload never builds a binding. It returns null for a null or empty array, an
        // unknown layout, or a first view that has a tag. It throws only when the first view of a
        // known layout has no tag.
        if (viewArr == null || viewArr.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(i) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int i) {
        // Example: R.layout.fragment_home maps to 4. A root tagged "layout/fragment_home_0" then
        // yields HomeFragmentBindingImpl, and any other tag throws IllegalArgumentException.
        int localLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(i);
        if (localLayoutId <= 0) {
            return null;
        }
        Object tag = view.getTag();
        // A known layout whose root has no tag cannot be matched to a binding, so it fails here
        // instead of returning null.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localLayoutId) {
            case 1:
                if ("layout/activity_dash_board_screen_0".equals(tag)) {
                    return new DashBoardScreenBinding(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_dash_board_screen is invalid. Received: " + tag);
            case 2:
                if ("layout/fragment_clinical_profile_0".equals(tag)) {
                    // Layout 2 is bound by PersonalDetailsBindingImpl and layout 6 by
                    // MenuScreenBindingImpl, so binding class names don't always follow layout
                    // names.
                    return new PersonalDetailsBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_clinical_profile is invalid. Received: " + tag);
            case 3:
                if ("layout/fragment_help_0".equals(tag)) {
                    return new HelpFragmentBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_help is invalid. Received: " + tag);
            case 4:
                if ("layout/fragment_home_0".equals(tag)) {
                    return new HomeFragmentBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
            case 5:
                if ("layout/fragment_home_header_0".equals(tag)) {
                    return new HomeHeaderFragmentBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home_header is invalid. Received: " + tag);
            case 6:
                if ("layout/fragment_menu_vigo_life_0".equals(tag)) {
                    return new MenuScreenBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_menu_vigo_life is invalid. Received: " + tag);
            case 7:
                if ("layout/fragment_monitoring_status_0".equals(tag)) {
                    return new MonitoringStatusBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_monitoring_status is invalid. Received: " + tag);
            case 8:
                if ("layout/fragment_past_monitorings_0".equals(tag)) {
                    return new PastMonitoringsBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_past_monitorings is invalid. Received: " + tag);
            case 9:
                if ("layout/login_screen_0".equals(tag)) {
                    return new LoginScreenBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for login_screen is invalid. Received: " + tag);
            default:
                // Not reached with the current table, which stores only 1 to 9.
                return null;
        }
    }

    public static class LayoutIdLookup {
        /**
         * Maps each tag string to its R.layout id, the inverse of the tag checks in getDataBinder;
         * getLayoutId reads it.
         */
        public static final HashMap<String, Integer> layoutIds = new HashMap<>(9);

        private LayoutIdLookup() {
        }

        static {
            layoutIds.put("layout/activity_dash_board_screen_0", Integer.valueOf(R.layout.activity_dash_board_screen));
            layoutIds.put("layout/fragment_clinical_profile_0", Integer.valueOf(R.layout.fragment_clinical_profile));
            layoutIds.put("layout/fragment_help_0", Integer.valueOf(R.layout.fragment_help));
            layoutIds.put("layout/fragment_home_0", Integer.valueOf(R.layout.fragment_home));
            layoutIds.put("layout/fragment_home_header_0", Integer.valueOf(R.layout.fragment_home_header));
            layoutIds.put("layout/fragment_menu_vigo_life_0", Integer.valueOf(R.layout.fragment_menu_vigo_life));
            layoutIds.put("layout/fragment_monitoring_status_0", Integer.valueOf(R.layout.fragment_monitoring_status));
            layoutIds.put("layout/fragment_past_monitorings_0", Integer.valueOf(R.layout.fragment_past_monitorings));
            layoutIds.put("layout/login_screen_0", Integer.valueOf(R.layout.login_screen));
        }
    }

    public static class BrIdLookup {
        public static final SparseArray<String> names = new SparseArray<>(3);

        private BrIdLookup() {
        }

        static {
            // Id 0, "_all", stands for every variable at once, as with data binding's BR._all.
            names.put(0, "_all");
            names.put(1, "homeScreenViewModel");
            names.put(2, "loginViewModel");
        }
    }
}
