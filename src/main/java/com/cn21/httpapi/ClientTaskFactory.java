package com.cn21.httpapi;

import com.cn21.task.ClientTaskBase;

/**
 * 按任务号创建推送库的请求任务：ClientTaskId 自带实现类名，类须有无参构造方法。
 */
public class ClientTaskFactory {

	/**
	 * @return 任务对象；类不存在或无法创建时为 null
	 */
	public static ClientTaskBase getClientTask(ClientTaskBase.ClientTaskId taskId, PushAppClient.Params params, Object listener) {
		try {
			ClientTaskBase task = (ClientTaskBase) Class.forName(taskId.getClassName()).newInstance();
			task.m_taskId = taskId;
			task.m_params = params;
			task.m_listener = listener;
			return task;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
}
