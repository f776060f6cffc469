package com.lorreno.opensdk.data;

/**
 * One call of a public SDK interface, named for the usage statistics.
 */
public class Call {
    /**
     * The key the statistics count under, so calls with equal names are counted together.
     */
    private final String name;

    public Call(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
