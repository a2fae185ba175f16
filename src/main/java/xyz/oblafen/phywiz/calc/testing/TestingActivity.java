/*
 * Declares an activity with no members of its own, so all its behaviour comes from BaseActivity.
 */
package xyz.oblafen.phywiz.calc.testing;

import xyz.oblafen.phywiz.calc.BaseActivity;

public class TestingActivity extends BaseActivity {
}
