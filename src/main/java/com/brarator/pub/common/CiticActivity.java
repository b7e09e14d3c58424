package com.brarator.pub.common;

import com.pg.common.PgActivity;

/**
 * 应用内 Activity 的基类
 */
public class CiticActivity extends PgActivity {
}
