package com.jalsaza.universitypie.model.interfaceModel;

/**
 * #Description:外部跳转任务链接完成接口
 */
public class TaskChanePage extends InterfaceResponseBase {
}
