package com.selrivo.vivishupdater;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

    public class CustomViewGroup extends ViewGroup {


        public CustomViewGroup(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // DO nothing here
        }
    }
