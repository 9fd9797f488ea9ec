/*
 * Stand-in for the toggle library's listener (package com.github.angads25.toggle.interfaces), which
 * no registry here serves: LabeledSwitch calls it with its new state after each click.
 */
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.LabeledSwitch;

public interface OnToggledListener {

    void onSwitched(LabeledSwitch labeledSwitch, boolean isOn);
}
