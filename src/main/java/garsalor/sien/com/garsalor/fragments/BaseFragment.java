package garsalor.sien.com.garsalor.fragments;

import android.support.v4.app.Fragment;

import garsalor.sien.com.garsalor.ApplicationController;

/**
 * The primary task here is to hook into onDestroy to watch as a fragment is
 * destroyed so that we can check for memory leaks
 */
public class BaseFragment extends Fragment {
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Watch only after super.onDestroy() has run, so the fragment is tracked once it is fully
        // destroyed and is expected to be collected.
        ApplicationController.getRefWatcher(getActivity()).watch(this);
    }
    // 如果你想要检查你界面的进程的内存泄露现象， RefWatcher 这个方法提供了 watch 的方法
}
