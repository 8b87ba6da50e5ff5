package com.welvelia.android.appliscope.network;

/**
 * An exception carrying an error code along with its message.
 */
public final class ErrorCodeException extends Exception
{
    private int code;

    /**
     * The code is kept apart from the message and is read back through getCode.
     */
    public  ErrorCodeException(int code,String message){
        super(message);
        this.code=code;
    }


    public final int getCode(){
        return this.code;
    }

}
