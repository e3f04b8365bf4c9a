/*
 * A sample ComplexNotification of type "Example" whose constructor fills data with a new
 * ExampleData.
 */
package com.peldato.notification.example;

import com.peldato.notification.ComplexNotification;

public class ExampleNotification 
extends ComplexNotification<ExampleNotification.ExampleData> {

		public ExampleNotification() {
			super("Example");
			
			data = new ExampleData();
		}
		
		/**
		 * These are inner, non-static classes, so each instance belongs to an enclosing
		 * ExampleNotification. ExampleData creates its data part when it is constructed.
		 */
		public class ExampleNotificationDataPart {
			public String foo;
			public String bar;
		}
		
		public class ExampleData {
			public String tag;
			public Integer number;
			
			public ExampleNotificationDataPart notificationDataPart = new ExampleNotificationDataPart();
		}

}
