/*
 * Adds a save result text and a red dot flag to BaseModel.
 */
package com.ixtefen.plugin.model;

/**
 * 红点数据 model
 * 
 */
public class RedDotModel extends BaseModel
{

    /**
     * 序列化编码
     */
    private static final long serialVersionUID = 6716980839901381354L;
    
    public String saveResult;
    
    public boolean hasRedPoint;
   
}
