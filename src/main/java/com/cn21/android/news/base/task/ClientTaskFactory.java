/*
 * Maps ClientTaskId values to task class names, loaded once from an XML properties resource, and
 * builds tasks by reflection. The static block runs on first use of the class. getClientTask then
 * creates an instance with its no-argument constructor and fills in id, params and listener.
 */
package com.cn21.android.news.base.task;

import com.cn21.android.news.client.NewsAppClient;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * 从xml文件中读取任务类字符串注册到hashmap中，key是对应的ClientTaskId类型值，value为任务文件
 * 可根据ClientTaskId直接生成对应的任务类对象
 * 
 */
public class ClientTaskFactory {
	private static Properties properties = new Properties();
	private static HashMap<Integer, String> m_registry = new HashMap<Integer, String>();

	static {
		try {
			InputStream inputStream = ClientTaskFactory.class.getResourceAsStream("/assets/clienttaskfactory.xml");
			properties.loadFromXML(inputStream);
			Enumeration<?> propertyNames = properties.propertyNames();
			// Every key must be an integer string. A bad key or a missing resource throws into the
			// catch below, and entries not yet reached stay unregistered.
			while (propertyNames.hasMoreElements()) {
				String idString = (String) propertyNames.nextElement();
				String className = properties.getProperty(idString);
				regClientTask(Integer.parseInt(idString), className);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param taskId
	 *            ClientTaskId对应值
	 * @param className
	 *            对应的任务类
	 * @return 该taskId之前注册的任务类
	 */
	public static String regClientTask(int taskId, String className) {
		// A later registration for the same id replaces the earlier class name, which is returned.
		return m_registry.put(taskId, className);
	}

	/**
	 * @param taskdId
	 *            任务类型
	 * @return 对应的任务类对象，未注册或创建失败时为null
	 */
	public static ClientTaskBase getClientTask(
			ClientTaskBase.ClientTaskId taskdId, NewsAppClient.Params params, Object listener) {
		ClientTaskBase ret = null;
		String value = (String) m_registry.get(taskdId.value());
		if (value != null) {
			try {
				// A class that does not extend ClientTaskBase fails this cast with an exception
				// that is not caught here.
				ret = (ClientTaskBase) Class.forName(value).newInstance();
				ret.m_taskId = taskdId;
				ret.m_params = params;
				ret.m_listener = listener;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

}
