/*
 * An empty activity that takes all its behavior from BaseActivity.
 */
package com.solvivo.solrinor.activity;

import com.solvivo.solrinor.BaseActivity;

public class RateAndYearActivity extends BaseActivity {
}
