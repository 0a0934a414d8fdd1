/*
 * Reads a text file of ";"-separated drawing commands into shared static state, moves the points,
 * and writes the commands back out. ReadFiletoPoint fills PType with one entry per command and
 * fills mapX/mapY with coordinate strings keyed by that command's index. GetPointMinMax derives
 * the bounding box. ExChangeXY, DataMirror and DataMirrorCenter each recompute the box first, then
 * rewrite map values in place. OutputNowPLTData rebuilds the text in command order, so a read must
 * come before any transform or output, and all callers share one loaded file.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.util.Log;

import com.selnolin.lensuncustomizpro.common.HttpIP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PLTHandle {
    /**
     * One entry per command in file order: the prefix up to the coordinate letter, or the whole
     * command when it has no coordinates.
     */
    public static List<String> PType =new ArrayList<>();
    /**
     * Bounding box of the stored points, set only by GetPointMinMax.
     */
    private static int iMaxX=0,iMaxY=0;
    /**
     * Width and height of the bounding box (max minus min), set by GetPointMinMax.
     */
    public static  int MaxYLenght=0,MaxXLenght=0;
    public static int iMinY=0,iMinX=0;
    /**
     * Keys are command indices into PType, so only commands that had coordinates get a key, and
     * mapX and mapY always receive the same keys. Values stay strings and are parsed on every use.
     */
    public static Map<Integer,String> mapX=new HashMap<>();
    public static Map<Integer,String> mapY=new HashMap<>();

    /**
     * Splits the file text on ";" into commands. For a command containing "U" or "D" and a comma,
     * the text up to and including that letter goes into PType. The rest is split on ",": the first
     * value goes to mapY and the second to mapX. For example, "PU100,200" gives PType "PU", mapY 100
     * and mapX 200. Any other command, such as a bare "PU", is stored whole and gets no coordinates.
     */
    public static void ReadFiletoPoint(String FilePath){
        // Clearing all three first keeps indices from an earlier file from mixing with the new
        // one.
        PType.clear();
        mapX.clear();
        mapY.clear();
        File file = new File(FilePath);
        String Data=null;
        try {
            FileInputStream fs = new FileInputStream(file);
            byte[] byteBuf = new byte[fs.available()];// 缓冲区数组，内存
            fs.read(byteBuf);// 读入文件
            fs.close();
            Data=new String(byteBuf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("Data",Data);

        // String.split drops trailing empty strings, so a final ";" adds no empty command.
        String PLTPoint[]=Data.split(";");
        // i counts every command, including those without coordinates, so map keys stay aligned
        // with PType positions.
        int i=0;
        //获取各个命令
        for(String str:PLTPoint){
            // The "U" test runs first and indexOf finds the first occurrence, so a command
            // containing both letters is cut after its first "U".
            if (str.contains("U") && str.contains(",")){
                PType.add(str.substring(0,str.indexOf("U")+1));
                // Expects "y,x" after the letter; spaces after the comma are dropped.
                String tempPoint[]=str.substring(str.indexOf("U")+1).split(",\\s*");
                mapY.put(i,tempPoint[0]);
                mapX.put(i,tempPoint[1]);
            }
            else if (str.contains("D") && str.contains(",")){
                PType.add(str.substring(0,str.indexOf("D")+1));
                String tempPoint[]=str.substring(str.indexOf("D")+1).split(",\\s*");
                mapY.put(i,tempPoint[0]);
                mapX.put(i,tempPoint[1]);
            }else{
                PType.add(str);
            }
            i++;
        }
    }

   public static void  GetPointMinMax(){
       // Seeds min and max from any stored value, which works because every stored value is a real
       // coordinate. It needs at least one coordinate command: with empty maps, getFirstNotNull
       // returns null and parseInt throws NumberFormatException.
       iMinX=iMaxX=Integer.parseInt(getFirstNotNull(mapX));
       iMinY=iMaxY=Integer.parseInt(getFirstNotNull(mapY));
       // Looping over PType indices and testing containsKey skips commands without coordinates.
       // For example, points (x=100,y=50) and (x=300,y=20) give iMinX 100, iMaxX 300, iMinY 20,
       // iMaxY 50, MaxXLenght 200 and MaxYLenght 30.
       for (int i=0;i<PType.size();i++){
           //只处理点的xy坐标
           if (mapX.containsKey(i)){
               iMaxX=Math.max(Integer.parseInt(mapX.get(i)),iMaxX);
               iMaxY=Math.max(Integer.parseInt(mapY.get(i)),iMaxY);
               //更新点的坐标0起始点
               iMinX=Math.min(Integer.parseInt(mapX.get(i)),iMinX);
               iMinY=Math.min(Integer.parseInt(mapY.get(i)),iMinY);
           }
       }

       MaxYLenght=(iMaxY-iMinY);
       MaxXLenght=(iMaxX-iMinX);
       Log.i("iMaxX", String.valueOf(iMaxX));
       Log.i("iMaxY", String.valueOf(iMaxY));
       Log.i("iMinX", String.valueOf(iMinX));
       Log.i("iMinY", String.valueOf(iMinY));
       Log.i("MaxYLenght", String.valueOf(MaxYLenght));
   }
   //XY坐标互换
   public static void ExChangeXY(){
       //重新获取最大/小XY坐标
       GetPointMinMax();
       for (int i=0;i<PType.size();i++){
           //只处理点的xy坐标
           if (mapX.containsKey(i)){
               String temp=mapX.get(i);
               //更新点的坐标
               mapX.put(i,mapY.get(i));
               mapY.put(i,temp);
           }
       }
   }
   /**
    * Reflects each point against the current maximum: x becomes iMaxX - x when MirrorX is 1, and
    * the same for y with MirrorY. Any other flag value leaves that axis unchanged. With iMinX 100
    * and iMaxX 300, x=100 becomes 200 and x=300 becomes 0, so mirrored values span 0 to the old
    * width rather than the old range.
    */
   public static void DataMirror(int MirrorX,int MirrorY){
       GetPointMinMax();

       for (int i = 0; i <PType.size() ; i++) {
           //只处理点的xy坐标
           if (mapX.containsKey(i)) {
               if (MirrorX== 1) {
                   int tempMirror = iMaxX - Integer.parseInt(mapX.get(i));
                   mapX.put(i, String.valueOf(tempMirror));
               }
               if (MirrorY== 1) {
                   int tempMirror = iMaxY - Integer.parseInt(mapY.get(i));
                   mapY.put(i, String.valueOf(tempMirror));
               }
           }
       }
    }

    /**
     * Moves the whole drawing so its bounding box sits centered in a virtual area of 40 units per
     * unit of the "WxH" box name, plus a per-box offset picked from the mirror flags. TemMoveX and
     * TemMoveY are offsets in steps of 40 units (value*120/3). VaiY is subtracted from the virtual
     * height. Some boxes are renamed so that the dimensions of another box are used, and any
     * unlisted box gets zero offsets and VaiY 800.
     */
    public static void DataMirrorCenter(boolean MirrorX, boolean MirrorY, boolean MirrorXY, String ProductBox, boolean checkLivs){
        //移动到纸箱中心点，查询空纸箱尺寸和实际纸箱尺寸的偏移量
        //YouDuo为Y方向额外扣除的长度
        float YouDuo=0;
        float TemMoveX=0,TemMoveY=0,VaiY=0;
        GetPointMinMax();
        // In most branches the three cases are MirrorX only, MirrorY only, and the else case,
        // which covers both flags or neither.
        if(ProductBox.equals("183x90")){
            if(MirrorX && !MirrorY){
                TemMoveX=2.25f;
                TemMoveY=2.75f;
            }else if(!MirrorX && MirrorY){
                    TemMoveX=-1.75f;
                    TemMoveY=0.75f;
            }else {
                TemMoveX=2.25f;
                TemMoveY=0.75f;
            }
        }
        else if(ProductBox.equals("183x95")){
            if(MirrorX && !MirrorY){
                TemMoveX=2.75f;
                TemMoveY=3f;
            }else if(!MirrorX && MirrorY){
                TemMoveX=0f;
                TemMoveY=0f;
            }else {
                TemMoveX=0f;
                TemMoveY=0f;
            }
            // From here on, the 183x90 dimensions are used for the virtual area.
            ProductBox="183x90";
        }
        else if(ProductBox.equals("183x120")){
            if(MirrorX && !MirrorY){
                TemMoveX=3f;
                TemMoveY=-6.75f;
            }else{
                TemMoveX=2.5f;
                TemMoveY=-9f;
            }
        }
        else if(ProductBox.equals("120x85")){
            TemMoveX=2f;
            TemMoveY=0f;
        }
        else if(ProductBox.equals("200x200")){
            TemMoveX=-0.5f;
            TemMoveY=-9f;
        }
        else if (ProductBox.equals("185x110")){
               if(MirrorX && !MirrorY){
                TemMoveX=2.25f;
                TemMoveY=2.75f;
                ProductBox="183x90";
                }
                else if(!MirrorX && MirrorY){
                TemMoveX=-1.75f;
                TemMoveY=0.75f;
                ProductBox="183x90";
                }
                else {
                TemMoveX=2.25f;
                TemMoveY=0.75f;
                ProductBox="183x90";
        }
        }
        else if(ProductBox.equals("183x110")){
            if (checkLivs==true){
               if(MirrorX && !MirrorY){
                TemMoveX=1.5f;
                TemMoveY=3.5f;
                 }
               else if(!MirrorX && MirrorY){
                TemMoveX=-1f;
                TemMoveY=1.5f;
               }
              else {
                TemMoveX=1.5f;
                TemMoveY=1.5f;
                }
            }else{
                if(MirrorX && !MirrorY){
                    TemMoveX=1.5f;
                    TemMoveY=-9.5f;
                }
                else if(!MirrorX && MirrorY){
                    TemMoveX=1.5f;
                    TemMoveY=-9.5f;
                }
                else {
                    TemMoveX=1.5f;
                    TemMoveY=-9.5f;
                }
            }
        }
        else if(ProductBox.equals("183x125")){
            if(MirrorX && !MirrorY){
                TemMoveX=0f;
                TemMoveY=0f;
            }
            else if(!MirrorX && MirrorY){
                TemMoveX=0f;
                TemMoveY=0f;
            }
            else {
                TemMoveX=2.5f;
                TemMoveY=-9.5f;
            }
        }
        else if(ProductBox.equals("200x150")){
            if(MirrorX && !MirrorY){
                TemMoveX=0.75f;
                TemMoveY=2.75f;
            }
            else if(!MirrorX && MirrorY){
                TemMoveX=-1.25f;
                TemMoveY=0.75f;
            }
            else {
                TemMoveX=1.5f;
                TemMoveY=1f;
            }
        }
        else if(ProductBox.equals("190x125")){
            // Both cases of this flag switch to the 184x102 dimensions and differ only in
            // TemMoveY.
            if(HttpIP.isFormal){
                ProductBox="184x102";
                TemMoveX=4.5f;
                TemMoveY=3.75f;
            }else{
                ProductBox="184x102";
                TemMoveX=4.5f;
                TemMoveY=4.25f;
            }
        }
        else if (ProductBox.equals("225x165")){
            // When MirrorXY is false, the second case tests MirrorX together with MirrorY rather
            // than MirrorY alone.
            if (MirrorXY){
                if(MirrorX && !MirrorY){
                    TemMoveX=2.25f;
                    TemMoveY=2.75f;}
                else if(!MirrorX && MirrorY){
                    TemMoveX=-2.25f;
                    TemMoveY=4f;}
                else {
                    TemMoveX=2.75f;
                    TemMoveY=2.75f;
                }
            }else{
                if(MirrorX && !MirrorY){
                    TemMoveX=2.75f;
                    TemMoveY=2.75f;}
                else if(MirrorX && MirrorY){
                    TemMoveX=-1.5f;
                    TemMoveY=2.75f;}
                else {
                    TemMoveX=2.75f;
                    TemMoveY=0f;
                }
            }
            VaiY=800;
        }
        else if (ProductBox.equals("190x285")){
            if(MirrorX && !MirrorY){
                TemMoveX=-1.75f;
                TemMoveY=0f;}
            else if(!MirrorX && MirrorY){
                TemMoveX=1.5f;
                TemMoveY=5f;}
            else {
                TemMoveX=1f;
                TemMoveY=0f;
            }
            VaiY=800;
        }
        else if (ProductBox.equals("200x300")){
            if(MirrorX && !MirrorY){
                TemMoveX=-1.5f;
                TemMoveY=1f;}
            else if(!MirrorX && MirrorY){
                TemMoveX=1.5f;
                TemMoveY=4.5f;}
            else {
                TemMoveX=1.5f;
                TemMoveY=1f;
            }
            VaiY=800;
        }
        else if (ProductBox.equals("225x330")){
            if(MirrorX && !MirrorY){
                TemMoveX=-1f;
                TemMoveY=1.5f;}
            else if(!MirrorX && MirrorY){
                TemMoveX=1.5f;
                TemMoveY=4.5f;}
            else {
                TemMoveX=1.5f;
                TemMoveY=1.5f;
            }
            VaiY=800;
        }
        else if (ProductBox.equals("239x340")){
            if(MirrorX && !MirrorY){
                TemMoveX=-1f;
                TemMoveY=1.5f;}
            else if(!MirrorX && MirrorY){
                TemMoveX=1.5f;
                TemMoveY=3.5f;}
            else {
                TemMoveX=1.5f;
                TemMoveY=1.5f;
            }
            VaiY=800;
        }
        else {
            VaiY=800;
        }

        // Only 230x150 and 200x270, which reach the final else, keep YouDuo at 0. Every other box
        // subtracts its VaiY, which is 0 for boxes whose branch does not set it.
        if(!ProductBox.equals("230x150") && !ProductBox.equals("200x270")){
            YouDuo=VaiY;
        }
        if(ProductBox.equals("\u00a0200x150")){
            YouDuo=800;
        }
        if(ProductBox.equals("230x150")){
            TemMoveX=3f;
            TemMoveY=3f;
        }
        // This replaces whichever TemMoveY the 200x150 branch chose, so for that box only TemMoveX
        // depends on the mirror flags.
        if(ProductBox.equals("200x150")){
            TemMoveY=-10f;
        }

        // Requires a name of the form "WxH" with numeric parts, otherwise indexing or parsing
        // throws.
        String sp[]=ProductBox.split("x");
        Log.e("DataMirrorCenter",sp[0]+"&&"+sp[1]);
        float VirtualX = 40*Float.parseFloat(sp[0]);
        float VirtualY = 40*Float.parseFloat(sp[1]);
        float realX=iMaxX-iMinX;
        float realY=iMaxY-iMinY;
        // Example for 120x85 with a 2000 by 1000 drawing: VirtualX is 4800, so TemX =
        // (4800-2000)/2 - 120 + 2*40 = 1360. VirtualY is 3400 and YouDuo is 0, so TemY =
        // (3400-1000)/2 - 120 + 0 = 1080.
        float TemX=((VirtualX- realX)/2)-120+(TemMoveX*120/3);
        float TemY=((VirtualY-YouDuo-realY)/2)-120+(TemMoveY*120/3);
        Log.e("DataMirrorCenter",TemX+"&&"+TemY);
        for (int i=0;i<PType.size();i++){

           //只处理点的xy坐标
           if (mapX.containsKey(i)){
               // The int cast truncates the fractional offset toward zero, so 100 + 1360.5 stores
               // 1460.
               int tempMirrorX=(int) (Integer.parseInt(mapX.get(i))+TemX);
               //更新点的坐标
               mapX.put(i,String.valueOf(tempMirrorX));
               int tempMirrorY=(int) (Integer.parseInt(mapY.get(i))+TemY);
               //更新点的坐标
               mapY.put(i,String.valueOf(tempMirrorY));
           }
       }
   }

    /**
     * Writes each command as its prefix followed by "y,x", the same order ReadFiletoPoint parsed,
     * so a file round-trips apart from whitespace dropped after commas. FileOutputStream replaces
     * any existing file.
     */
    public static void OutputNowPLTData(String outPutFilePath){
        StringBuffer sb=new StringBuffer();
        try {
            File f=new File(outPutFilePath);
            FileOutputStream fs=new FileOutputStream(f);
            for (int i=0;i<PType.size();i++){
                if (mapX.containsKey(i) && PType.get(i).contains("D")){
                    sb.append(PType.get(i)+mapY.get(i)+","+mapX.get(i)+";");
                }
                else if(mapX.containsKey(i) && PType.get(i).contains("U")){
                    sb.append(PType.get(i)+mapY.get(i)+","+mapX.get(i)+";");
                }else{
                    sb.append(PType.get(i)+";");
                }
            }
            // Drops the ";" appended after the last command.
            String k=sb.substring(0,sb.length()-1);
            fs.write(k.getBytes());
            fs.flush();
            fs.close();
            Log.i("OutputNowPLTData2",k);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the first non-null value in the map's iteration order, or null when the map is empty
     * or holds only nulls. For a HashMap this order is not insertion order.
     */
    public static <K, V> V getFirstNotNull(Map<K, V> map) {
        V retval = null;
        for (Map.Entry<K, V> entry : map.entrySet()) {
            retval = entry.getValue();
            if (retval != null)
                break;
        }
        return retval;
    }
}
