/*
 * Brand list of one /brands reply; a failed request returns null instead of this.
 */
package com.SmartHome.zhongnan.util.YKCenter.model;

import java.util.List;

public class BrandResult {
    private List<Brand> rs;

    public BrandResult(List<Brand> rs) {
        this.rs = rs;
    }

    public List<Brand> getRs() {
        return rs;
    }
}
