// Stand-in for the device vendor SDK com.common.sdk.can (vendor, on no public registry): one frame read from the CAN bus.
package com.common.sdk.can;

public class CanRecvInfo {
    private String recvId;
    private int frameFormat;
    private int frameType;
    private int recvDataLen;
    private byte[] recvData;

    public String getRecvId() { return recvId; }
    public void setRecvId(String recvId) { this.recvId = recvId; }
    public int getFrameFormat() { return frameFormat; }
    public void setFrameFormat(int frameFormat) { this.frameFormat = frameFormat; }
    public int getFrameType() { return frameType; }
    public void setFrameType(int frameType) { this.frameType = frameType; }
    public int getRecvDataLen() { return recvDataLen; }
    public void setRecvDataLen(int recvDataLen) { this.recvDataLen = recvDataLen; }
    public byte[] getRecvData() { return recvData; }
    public void setRecvData(byte[] recvData) { this.recvData = recvData; }
}
