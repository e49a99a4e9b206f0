/*
 * Carries an operation name and an integer value as public fields; the no-argument constructor
 * leaves them null and 0.
 */
package com.SmartHome.zhongnan.model;

/**
 * mqtt控制要用到的信息。
 */

public class MqttOperation {
        public String operation;
        public int value;

        public MqttOperation() {  }


        public MqttOperation(String operation, int value) {
                this.operation = operation;
                this.value = value;
        }

}
