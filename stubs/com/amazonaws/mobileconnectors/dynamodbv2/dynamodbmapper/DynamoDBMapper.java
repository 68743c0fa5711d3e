// Stand-in for the AWS SDK's DynamoDBMapper: AWS's servers can't be had here, so save writes the
// item to a folder on this machine: <aws.local.root>/dynamodb/<item class simple name>/<n>.properties
// (n = 1, 2, ... per save), holding the values of the item's public getters.
// aws.local.root is a system property (default: <java.io.tmpdir>/aws-local).
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Properties;

public class DynamoDBMapper {

    /**
     * The client is ignored in this stub, while the SDK's mapper sends every request through it.
     */
    public DynamoDBMapper(AmazonDynamoDBClient client) {
    }

    public void save(Object item) {
        Properties values = new Properties();
        for (Method m : item.getClass().getMethods()) {
            String name = m.getName();
            if (name.startsWith("get") && name.length() > 3 && m.getParameterCount() == 0
                    && !name.equals("getClass") && !Modifier.isStatic(m.getModifiers())) {
                try {
                    // A null value is written as the text null, where the SDK leaves that
                    // attribute out.
                    values.setProperty(Character.toLowerCase(name.charAt(3)) + name.substring(4),
                            String.valueOf(m.invoke(item)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        File root = new File(System.getProperty("aws.local.root",
                new File(System.getProperty("java.io.tmpdir"), "aws-local").getPath()));
        File table = new File(new File(root, "dynamodb"), item.getClass().getSimpleName());
        synchronized (DynamoDBMapper.class) {
            table.mkdirs();
            String[] saved = table.list();
            File file = new File(table, (saved == null ? 1 : saved.length + 1) + ".properties");
            try (OutputStream out = new FileOutputStream(file)) {
                values.store(out, item.getClass().getName());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
