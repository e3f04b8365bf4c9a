/*
 * Maps each push service to a short flag string and back.
 */
package com.peldato.notification.push;

public enum PushService {
	APPLE_PUSH("apn");
		
		private String flag;
		
		PushService(String flag) {
			this.flag = flag;
		}
		
		public String getFlag() {
			return flag;
		}
		
		/**
		 * Returns null rather than throwing when no flag matches. A null flag also gives null,
		 * since equals(null) is false.
		 */
		public static PushService fromFlag(String flag) {
			for (PushService p : values()) {
				if (p.flag.equals(flag)) {
					return p;
				}
			}

			return null;
		}
}
