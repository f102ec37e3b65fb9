/*
 * Holds one category's bitmap, name and count, set once in the constructor and only read back;
 * CategoryListAdapter reads these three values to fill a single list row.
 */
package lk.ideahub.dapp.module.categories;

import android.graphics.Bitmap;

public class CategoryItem {
    private Bitmap image;
    private String name;
    private int count;

    public CategoryItem(Bitmap image, String name, int count) {
        this.image = image;
        this.name = name;
        this.count = count;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
    
    public int getCount(){
    	return count;
    }
}
