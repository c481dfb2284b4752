/*
 * Parses a paging reply into page, total page count, total item count and a list kept as JSON text
 * for a later parse. PraseJSONObject accepts several key spellings for the same value. It fills
 * only the fields whose keys appear and leaves the others at 0 or null.
 */
package com.lorrenia.hzy.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页列表数据封装实体类
 */
public class DragBaseBean {
    private int page;
    private int  totalPage;
    private int  total;
    private String  list;

    public int getPage() {
        return page;
    }
    public void setPage(int page) {
        this.page = page;
    }
    public int getTotalPage() {
        return totalPage;
    }
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public String getList() {
        return list;
    }
    public void setList(String list) {
        this.list = list;
    }

    /**
     * Returns null when the text is not a JSON object or a present key holds the wrong type,
     * because the JSONException is caught and only printed; callers must check for null.
     */
    public static DragBaseBean PraseJSONObject(String data){
        DragBaseBean result = new DragBaseBean();
        try {
            JSONObject object = new JSONObject(data);
            if(object.has("page")){
                result.setPage(object.getInt("page"));
            }
            if(object.has("totalPage")){
                result.setTotalPage(object.getInt("totalPage"));
            }  if(object.has("pageTotal")){
                // pageTotal is read after totalPage, so pageTotal wins when both appear.
                result.setTotalPage(object.getInt("pageTotal"));
            }
            // The first key found among resultList, results, goodsList and list supplies the list.
            // For {"page":2,"pageTotal":5,"list":[1,2],"count":40}, the result holds page 2,
            // totalPage 5, list "[1,2]" and total 40.
            if(object.has("resultList")){
                result.setList(object.getString("resultList"));
            }else if(object.has("results")){
                result.setList(object.getString("results"));
            }else if(object.has("goodsList")){
                result.setList(object.getString("goodsList"));
            }else if(object.has("list")){
                result.setList(object.getString("list"));
            }
            if(object.has("total")){
                result.setTotal(object.getInt("total"));
            }
            // count is read after total, so count wins when both appear.
            if(object.has("count")){
                result.setTotal(object.getInt("count"));
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public int getTotal() {
        return total;
    }
    public void setTotal(int total) {
        this.total = total;
    }


}
