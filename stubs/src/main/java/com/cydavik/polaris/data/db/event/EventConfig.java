// Stand-in for the Polaris host API: the host's configuration of one kind of event.
package com.cydavik.polaris.data.db.event;

public class EventConfig {
}
