package com.drateto.function.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A CustomStockDataEx put into a Bundle comes back from the parcel as itself, with its fields. */
@RunWith(RobolectricTestRunner.class)
public class CustomStockDataExParcelTest {

    @Test
    public void readBackFromAParcelKeepsClassAndFields() {
        CustomStockDataEx data = new CustomStockDataEx();
        data.code = "2330";
        data.name = "台積電";
        data.rowCount = 8;
        data.tagList.add("tag");
        data.options.put("k", "v");
        data.ids.add("7");
        Bundle bundle = new Bundle();
        bundle.putParcelable("stock", data);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(CustomStockDataEx.class.getClassLoader());
        CustomStockDataEx back = read.getParcelable("stock");
        assertEquals("2330", back.code);
        assertEquals("台積電", back.name);
        assertEquals(8, back.rowCount);
        assertEquals(Arrays.asList("tag"), back.tagList);
        assertEquals("v", back.options.get("k"));
        assertEquals(Arrays.asList("7"), back.ids);
    }
}
