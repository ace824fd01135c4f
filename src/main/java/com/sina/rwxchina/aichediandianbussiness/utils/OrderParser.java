/*
 * Turns a JSON response into Order objects: AnalyticalJSON.getList_zj yields one string map per
 * order, and each map's fields are copied into a new Order. order_id and order_status are parsed
 * as integers and order_amount as a double.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

import com.sina.rwxchina.aichediandianbussiness.entity.Order;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderParser {
	
	//订单集合
	private ArrayList<Order> orders = new ArrayList<Order>();
	
	public ArrayList<Order> orderJson(String str){
		try {
			ArrayList<HashMap<String, String>> data = AnalyticalJSON.getList_zj(str);
			if(data != null){
				for (int i = 0; i < data.size(); i++) {
					Order order = new Order();
					order.setId(Integer.parseInt(data.get(i).get("order_id")));
					order.setSn(data.get(i).get("order_sn"));
					order.setCount(data.get(i).get("count"));
					order.setGoodsName(data.get(i).get("goods_name"));
					order.setMobile(data.get(i).get("mobile"));
					order.setTel(data.get(i).get("tel"));
					order.setxTime(data.get(i).get("xtime"));
					order.setStatus(Integer.parseInt(data.get(i).get("order_status")));
					order.setCodeImg(data.get(i).get("codeimg"));
					order.setCodeName(data.get(i).get("codename"));
					order.setPhoto(data.get(i).get("head_portrait"));
					order.setPayfree(Double.parseDouble(data.get(i).get("order_amount")));
					order.setName(data.get(i).get("user_name"));
					order.setDefaultImg(data.get(i).get("default_image"));
					orders.add(order);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a missing or non-numeric order_id, ends the loop, and the
			// orders built so far are still returned.
			e.printStackTrace();
		}
		
		return orders;
	}
}
