package com.renrelio.hybrid.bustracking.ui.bus_system;

/**
 * A transit system row; the name is also the system id.
 */
public class BusSystemViewModel {
    private String name;

    public BusSystemViewModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The list filter matches on this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
