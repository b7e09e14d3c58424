package com.brarator.pub.common;

import android.app.Fragment;

/**
 * 应用内 Fragment 的基类
 */
public class CiticFragment extends Fragment {
}
