/*
 * Holds fourteen news channels as two-element lists, with the romanized key first and the Chinese
 * label second, built by pairing the two arrays index by index.
 */
package com.mivono.weather.ad;

import java.util.ArrayList;
import java.util.List;

public class NewsCategories {

  private List<List<String>> categories;

  public NewsCategories() {
    buildCategories();
  }

  private void buildCategories() {
    String[] cat = {"头条","社会","娱乐","体育","时尚","国内","国际","汽车","军事","科技","财经","游戏","笑话","健康"};
    String[] tab = {"toutiao","shehui","yule","tiyu","shishang","guonei","guoji","qiche","junshi","keji","caijing","youxi","xiaohua","jiankang"};
    categories = new ArrayList<>();
    // The loop runs over cat's length, so tab must have at least as many entries.
    for(int i=0; i<cat.length; i++){
      List<String> l = new ArrayList<>();
      l.add(tab[i]);
      l.add(cat[i]);
      categories.add(l);
    }
  }

  public List<List<String>> getCategories() {
    if(categories == null){
      buildCategories();
    }
    return categories;
  }
}
