package com.telvovel.qutigerlink.fragment;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the tab and page fragments of the main screen.
 */
public abstract class BaseMainFragment extends SupportFragment {
}
