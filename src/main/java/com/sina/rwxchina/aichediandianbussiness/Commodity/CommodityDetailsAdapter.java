package com.sina.rwxchina.aichediandianbussiness.Commodity;

/**
 * 商品详情页声明了它的字段，但不使用它（图片由 CommodityDetailsActivity 的 MyAdapter 显示）
 */
public class CommodityDetailsAdapter {
}
