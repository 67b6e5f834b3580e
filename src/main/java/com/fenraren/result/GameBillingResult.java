/*
 * Base result that holds a response code and message and serializes itself to JSON through
 * GsonTool for Unity.
 */
package com.fenraren.result;

import com.fenraren.tool.GsonTool;

public class GameBillingResult{
    public int Code;
    public String ErrorMessage;

    public GameBillingResult(int Code,String ErrorMessage){
        this.Code=Code;
        this.ErrorMessage=ErrorMessage;
    }

    public String getJson(){
        return GsonTool.toJson(this);
    }
}
