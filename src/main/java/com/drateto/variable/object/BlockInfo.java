/*
 * Holds a block's code, name, type, market and BlockItems, plus a result code and message.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class BlockInfo {
  public String code;
  
  public String name;
  
  public String type;
  
  public String market;
  
  public ArrayList<BlockItem> items;

    public String resultCode;
    public String message;
}
