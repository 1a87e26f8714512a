package cn.m4399.ad.support;

import android.support.v4.app.Fragment;

public class FragmentFactory {
    /**
     * @return a new fragment of the class, or null when it can't be created
     */
    public static Fragment create(Class<? extends Fragment> fragmentClass) {
        try {
            return fragmentClass.newInstance();
        } catch (Exception e) {
            Logger.error("Create fragment failed: %s, %s", fragmentClass, e);
            return null;
        }
    }
}
