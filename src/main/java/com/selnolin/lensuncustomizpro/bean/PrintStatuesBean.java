package com.selnolin.lensuncustomizpro.bean;

public class PrintStatuesBean {

    public int result_code;
    public String result_message;
    /**
     * Defaults to 0 when unset, which reads as abnormal.
     */
    public int terminal_status_id;//设备状态，0=异常，1=正常，当前status=0时，查看printer_status_id的异常错误码
//    0=设备盒盖（xx printers cover is open），1=设备无废边盒（xx printers sidebox is open），2=设备无（xx No front edge detected），3=设备卡纸（xx printers is jammed），4=设备缺纸（xx printers is out of paper），5=设备未初始化（xx printer dongles is not initialized），6=DPS_init_number_of_paper_sheeting 设备缺正标（xx printer lacks a normal sheet），9=设备正在解析打印内容（xx is interpreting print content），11=设备打印中（xx is printing.），13=设备温度传感器错误（xx temperature sensor is faulty），14=设备温度过低，请等待设备内部加热完成后才能打印（The temperature of the xx printer is too low, please wait for the internal heating of the device to complete before), 16=设备上轴已安装（xx upshaft is installed），17=设备下轴未安装（xx lower shaft is not installed），99=未知状态之前未出现过的状态

    public String terminal_code;
    /**
     * Declared as Object, so it may hold a number or a string; check its type before matching the
     * codes listed above.
     */
    public Object printer_status_id;

}
