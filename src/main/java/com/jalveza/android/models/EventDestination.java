/*
 * Maps each of three buttons to a list of ButtonWatch actions, each giving the event, its
 * destination, an optional remote method, requirements and a target element. The lists are public
 * and are also reachable through getters and setters.
 */
package com.jalveza.android.models;

import java.util.List;

public class EventDestination
{
	
	public List<ButtonWatch> BTN1;
	public List<ButtonWatch> BTN2;
	public List<ButtonWatch> BTN3;
	
	public List<ButtonWatch> getBTN1()
	{
		return BTN1;
	}

	public void setBTN1(List<ButtonWatch> BTN1)
	{
		this.BTN1 = BTN1;
	}
	
	public List<ButtonWatch> getBTN2()
	{
		return BTN2;
	}
	
	public void setBTN2(List<ButtonWatch> BTN2)
	{
		this.BTN2 = BTN2;
	}
	
	public List<ButtonWatch> getBTN3()
	{
		return BTN3;
	}
	
	public void setBTN3(List<ButtonWatch> BTN3)
	{
		this.BTN3 = BTN3;
	}
	
	/**
	 * Inner, not static, class: creating one needs an enclosing EventDestination instance. Only
	 * three of its seven fields have accessors; the rest are read as public fields.
	 */
	public class ButtonWatch
	{
		public Element.RemoteMethod remoteMethod;
		public String eventType;
		public String destinationType;
		public String destinationEndpoint;
		public List<String> requirements;
		public String elementType;
		public Integer elementId;
		
		public String getEventType()
		{
			return eventType;
		}
		
		public void setEventType(String eventType)
		{
			this.eventType = eventType;
		}
		
		public String getDestinationType()
		{
			return destinationType;
		}
		
		public void setDestinationType(String destinationType)
		{
			this.destinationType = destinationType;
		}
		
		public String getDestinationEndpoint()
		{
			return destinationEndpoint;
		}
		
		public void setDestinationEndpoint(String destinationEndpoint)
		{
			this.destinationEndpoint = destinationEndpoint;
		}
	}
}
