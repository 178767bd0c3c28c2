/*
 * Opens a Paho MQTT connection for one channel, uploads a token and subscribes to that channel's
 * point-to-point topic, and forwards every callback to the caller's MqttCallbackExtended.
 * getMqttClient connects, publishes the token, waits for its acknowledgement and subscribes. Only
 * after all of that succeeds does it store the client in the field that close later uses. The
 * wrapping callback compares that field with the client it belongs to. This lets it tell the first
 * connect from a reconnection, and it repeats the upload and subscription only on a reconnection.
 */
package cn.fendatia.shouyinbao.utils;

import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClientHelper {
    private String broker;
    private String groupId;

    private String first_topic;
    private String actions;
    private String topic;
    private MqttClient sampleClient;
    /**
     * The broker URI can be overridden with the shouyinbao.broker system property; the other
     * defaults are fixed.
     */
    private static final String default_broker = System.getProperty("shouyinbao.broker", "tcp://mqtt-broker.example:1883");
    private static final String default_groupId = "GID_PLACEHOLDER";
    private static final String default_first_topic = "toppn";
    private static final String default_actions = "R";


    public MqttClientHelper() {
        this.broker = default_broker;
        this.groupId = default_groupId;
        this.first_topic = default_first_topic;
        this.actions = default_actions;
    }

    public MqttClientHelper(String broker, String groupId,  String first_topic, String actions) {
        this.broker = broker;
        this.groupId = groupId;
        this.first_topic = first_topic;
        this.actions = actions;
    }

    public String getTopic() {
        return topic;
    }

    public MqttClient getMqttClient(String channelId, String tokenData, MqttCallbackExtended mqttCallbackExtended) throws Exception{
        // For group G and channel C the topic is first_topic/p2p/G@@@C and the client id is G@@@C,
        // so each channel gets its own client id; the stored actions value is used as the token
        // type.
        String topic = this.first_topic+"/p2p/"+this.groupId+"@@@"+channelId;
        String clientId = this.groupId+"@@@"+channelId;
        return getMqttClient( clientId, topic, tokenData,actions,mqttCallbackExtended);
    }

    /**
     * MQTT客户端连接
     */
    public MqttClient getMqttClient( String clientId, String topic, String tokenData,String actions,MqttCallbackExtended mqttCallbackExtended) throws Exception {
        // Stored before connecting, so getTopic returns the latest requested topic even if the
        // connect below fails.
        this.topic = topic;
        // host为主机名，clientid即连接MQTT的客户端ID，一般以客户端唯一标识符表示，
        //MemoryPersistence设置clientid的保存形式，默认为以内存保存
        MemoryPersistence persistence = new MemoryPersistence();
        // This local shadows the field. The field is set only at the end, after connect, upload
        // and subscribe have all succeeded, and connectComplete relies on that.
        MqttClient sampleClient = new MqttClient(broker, clientId,persistence);
        // MQTT的连接设置
        MqttConnectOptions connOpts = new MqttConnectOptions();
        System.out.println("Connecting to broker: " + broker);
        connOpts.setServerURIs(new String[] { broker });
        // true : 清除之前的客户端链接的订阅信息
        connOpts.setCleanSession(true);

        // 设置会话心跳时间 单位为秒
        connOpts.setKeepAliveInterval(90);
        // 设置回调
        sampleClient.setCallback(new MqttCallbackExtended() {
            // 连接完成后重新上传token并订阅
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // On the first connection getMqttClient itself uploads and subscribes, and keeps the
                // client only after that, so only a reconnection does it here.
                if (MqttClientHelper.this.sampleClient != sampleClient) {
                    mqttCallbackExtended.connectComplete(reconnect, serverURI);
                    return;
                }
                // On a reconnection the session was started clean, so the broker no longer holds
                // the subscription. The same token message is published again and the topic is
                // subscribed again.
                JSONObject object = new JSONObject();
                object.put("token",tokenData);
                object.put("type",actions);
                MqttMessage message = new MqttMessage(object.toJSONString().getBytes());
                message.setQos(1); // 表示至少一次的等级
                try {
                    // A publish or subscribe failure is only printed, and the caller's
                    // connectComplete still runs below.
                    sampleClient.publish("$SYS/uploadToken", message);
                    sampleClient.subscribe(topic,0);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                mqttCallbackExtended.connectComplete(reconnect, serverURI);
            }

            // 连接断开，可以做重连
            @Override
            public void connectionLost(Throwable throwable) {
                System.out.println("mqtt connection lost");
                try {
                    System.out.println("mqtt reconnect");
                    // Any exception from the reconnect attempt is only printed, and the caller's
                    // connectionLost runs whether or not the attempt succeeded.
                    sampleClient.reconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                throwable.printStackTrace();
                mqttCallbackExtended.connectionLost(throwable);
            }

            // subscribe后得到的消息会执行到这里面
            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                if(topic.equals("$SYS/tokenInvalidNotice")){
                }else if(topic.equals("$SYS/tokenExpireNotice")){
                }
                // Every message, including those on the two notice topics tested above, is passed
                // on unchanged to the caller.
                mqttCallbackExtended.messageArrived(topic, mqttMessage);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                System.out.println("deliveryComplete:"+iMqttDeliveryToken.getMessageId());
                mqttCallbackExtended.deliveryComplete(iMqttDeliveryToken);
            }
        });

        // Blocks until connected. A failure closes the new client and throws MqttException to the
        // caller before the token is sent.
        try {
            sampleClient.connect(connOpts);
        } catch (MqttException e) {
            sampleClient.close();
            throw e;
        }
        // The token and actions go out as a JSON object with the keys token and type, at QoS 1, to
        // $SYS/uploadToken.
        JSONObject object = new JSONObject();
        object.put("token",tokenData);
        object.put("type",actions);
        MqttMessage message = new MqttMessage(object.toJSONString().getBytes());
        message.setQos(1); // 表示至少一次的等级
        MqttTopic pubTopic = sampleClient.getTopic("$SYS/uploadToken");
        MqttDeliveryToken token= pubTopic.publish(message);
        // Blocks until the QoS 1 publish is acknowledged, so the channel subscription is only made
        // after the token upload has completed.
        token.waitForCompletion();
        // QoS 0 subscription: messages on the channel topic are delivered at most once.
        sampleClient.subscribe(topic,0);
        // From here on, connectComplete treats any further connect of this client as a
        // reconnection.
        this.sampleClient = sampleClient;
        return sampleClient;
    }

    public MqttClient getSampleClient() {
        return sampleClient;
    }

    public void close() {
        try {
            // If getMqttClient never succeeded, the field is null and close does nothing.
            if (sampleClient != null && sampleClient.isConnected()) {
                // Gives work in flight up to 10 seconds before disconnecting. close() then
                // releases the client, and an error from either step is only printed.
                sampleClient.disconnect(10*1000); // unit: ms
            }
            if (sampleClient != null) {
                sampleClient.close();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
