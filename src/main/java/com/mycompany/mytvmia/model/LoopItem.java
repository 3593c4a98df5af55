/*
 * Plain holder that activities fill field by field before handing a list of them to
 * AdapterCatsGrid.
 */
package com.mycompany.mytvmia.model;

import java.io.Serializable;

/**
 * One cell of AdapterCatsGrid: img is a picture URL, pos the index of what it shows.
 */
public class LoopItem implements Serializable {
    public String img;
    public String name;
    public int pos;
}
