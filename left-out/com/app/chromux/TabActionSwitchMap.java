/*
 * Builds a lookup from TabAction ordinals to fixed case numbers, so switches over the enum use
 * stable labels whatever order the constants have.
 */
package com.app.chromux;

// Maps TabAction ordinals to switch case labels.
public abstract class TabActionSwitchMap {
    public static final int[] $SwitchMap$com$app$chromux$TabSwitcherAdapter$TabAction;

    static {
        int[] ordinals = new int[TabSwitcherAdapter.TabAction.values().length];
        // A constant that no longer exists is skipped through NoSuchFieldError, leaving its slot
        // at 0, which matches no case.
        try {
            ordinals[TabSwitcherAdapter.TabAction.SWITCH.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[TabSwitcherAdapter.TabAction.CLOSE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$app$chromux$TabSwitcherAdapter$TabAction = ordinals;
    }
}
