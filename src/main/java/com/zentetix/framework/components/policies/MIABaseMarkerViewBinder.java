package com.zentetix.framework.components.policies;

/**
 * Makes the view a map shows over a tapped pin from the pin's data row. The location map keeps a
 * field of this type but sets none: its pins' windows come from its OnLoadMarkerView.
 */
public abstract class MIABaseMarkerViewBinder {
}
