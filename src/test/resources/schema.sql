DROP TABLE IF EXISTS t_user;
CREATE TABLE t_user (id INT PRIMARY KEY, user_name VARCHAR(50), age INT, email VARCHAR(100));
INSERT INTO t_user VALUES (1, 'alice', 30, 'alice@example.com'), (2, 'bob', 25, NULL), (3, 'carol', 35, 'carol@example.com'),
    (4, 'dave', 28, NULL), (5, 'erin', 40, 'erin@example.com');
