/*
 * Orders BaseCommand objects so that higher priority comes first and, within one priority, the
 * earlier timestamp comes first.
 */
package com.jalveza.android.service.ble.queue;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriorityComparator implements Comparator {

	private static final Logger log = LoggerFactory.getLogger(PriorityComparator.class);

	@Override
	public int compare (Object lhs, Object rhs) {
		if(lhs instanceof BaseCommand && rhs instanceof BaseCommand) {
			BaseCommand cmdL = (BaseCommand) lhs;
			BaseCommand cmdR = (BaseCommand) rhs;

			int ret = 0;

			if(cmdL.getPriority() == cmdR.getPriority()) {
				// Positive when lhs is newer, so older commands of equal priority sort ahead.
				ret = (int)(cmdL.getTimestamp() - cmdR.getTimestamp());
			}
			else {
				// The negated ordinal difference puts the higher constant first, e.g. lhs HIGH (2)
				// and rhs LOW (0) gives -2, so lhs sorts ahead.
				ret = -(cmdL.getPriority().ordinal() - cmdR.getPriority().ordinal());
			}

			return ret;
		}
		else
			throw new IllegalArgumentException("Object is not a Command type instance.");
	}
}
